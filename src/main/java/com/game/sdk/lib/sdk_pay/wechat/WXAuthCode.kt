package com.game.sdk.lib.sdk_pay.wechat

// 微信授权结果
enum class WXAuthCode(val value: Int) {
    /**
     * onAuthResponse stores value as a string under "code", so SUCCESS becomes "0".
     */
    SUCCESS(0),   //成功
    FAILURE(1),
    CANCEL(2);      //取消
}
