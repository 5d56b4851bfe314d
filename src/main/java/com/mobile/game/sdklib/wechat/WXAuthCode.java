/*
 * Outcomes of a WeChat authorisation. value() returns the fixed int code, which for these three
 * equals the ordinal.
 */
package com.mobile.game.sdklib.wechat;

// 微信授权结果
public enum WXAuthCode {
    SUCCESS(0),   //成功
    FAILURE(1),
    CANCEL(2);      //取消

    private final int value;

    WXAuthCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
