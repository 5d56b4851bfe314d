/*
 * Carries a single mutable integer field, isNew, which starts at 0.
 */
package com.game.sdk.lib.bean

/**
 * 获取手机验证码返回结果
 */
class MobileCaptchaResult {
    var isNew = 0
}
