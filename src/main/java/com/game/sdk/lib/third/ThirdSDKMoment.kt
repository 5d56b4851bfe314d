/*
 * Moments when SDKConfig hooks may run; EVERY_WHERE matches any.
 */
package com.game.sdk.lib.third

/**
 * 用于配置sdk初始化的时机
 */
enum class ThirdSDKMoment {
    EVERY_WHERE,

    APP,

    ACTIVITY_CREATE,

    ACTIVITY_RESUME,

    DIY
}
