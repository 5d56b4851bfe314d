package com.game.sdk.lib.util

object StConstants {
    const val GLOBAL_BASE_API = "https://sdk-api.example/api/"

    const val ST_SP_USER_NAME = "ST_SP_USER_NAME"
    const val ST_SP_USER_MOBILE = "ST_SP_USER_MOBILE"
    const val ST_SP_USER_PASSWORD = "ST_SP_USER_PASSWORD"
    const val ST_SP_USER_TRUE_NAME = "ST_SP_USER_TRUE_NAME"
    const val ST_SP_USER_ID_CARD = "ST_SP_USER_ID_CARD"

    // 最后一次登录的方式
    const val ST_SP_LAST_LOGIN_TYPE = "ST_SP_LAST_LOGIN_TYPE"
    const val ST_COOKIE_HEADER = "st-cookie"
    const val ST_SP_NET_TOKEN = ST_COOKIE_HEADER

    /**
     * 异形屏刘海区域的尺寸
     */
    const val ST_SP_NOTCH_SIZE = "ST_SP_NOTCH_SIZE"

    /**
     * 手机号登录
     */
    const val ST_LOGIN_BY_MOBILE = 1

    /**
     * 一键登录
     */
    const val ST_LOGIN_BY_ONE_KEY_AUTH = 2

    /**
     * 密码登录
     */
    const val ST_LOGIN_BY_PASSWORD = 0

    /**
     * SDK 未登录、未注册、未实名
     */
    const val ST_SESSION_STATE_NO_AUTH = 0

    /**
     * 登录成功
     */
    const val ST_SESSION_STATE_LOGIN_SUCCESS = 1

    /**
     * 实名认证成功，登录成功
     */
    const val ST_SESSION_STATE_AUTH_SUCCESS = 2

    /**
     * 实名认证失败
     */
    const val ST_SESSION_STATE_AUTH_FAILED = 3

    /**
     * 注册成功
     */
    const val ST_SESSION_STATE_REGISTER = 4

    const val ST_ACTION_LOGIN_SUCCESS = "ST_ACTION_LOGIN_SUCCESS"
    const val ST_ACTION_LOGIN_FAILED = "ST_ACTION_LOGIN_FAILED"
    const val ST_ACTION_REGISTER = "ST_ACTION_REGISTER"
    const val ST_ACTION_LOGOUT = "ST_ACTION_LOGOUT"
    const val ST_ACTION_ONE_KEY_AUTH_SUCCESS = "ST_ACTION_ONE_KEY_AUTH_SUCCESS"
    const val ST_ACTION_ONE_KEY_AUTH_FAILED = "ST_ACTION_ONE_KEY_AUTH_FAILED"
    const val ST_ACTION_USER_PROFILE = "ST_ACTION_USER_PROFILE"
    const val ST_ACTION_CLOSE_DIALOG = "ST_ACTION_CLOSE_DIALOG"

    const val ST_SDK_ACTION_ONE_KEY_AUTH_START = 1
    const val ST_SDK_ACTION_ONE_KEY_AUTH_SHOW_LOGIN = 2

    /* 微信支付 */
    const val ST_PAY_TYPE_WECHAT = 2

    /* 支付宝支付*/
    const val ST_PAY_TYPE_ALIPAY = 1

    const val DEFAULT_CAPTCHA_COUNT = 60

    const val ST_INTENT_LOGIN_USER = "ST_INTENT_LOGIN_USER"

    const val ST_REQUEST_CODE_PAY = 0x9996

    const val ST_SP_AGREEMENT_DIALOG_SHOWN = "ST_SP_AGREEMENT_DIALOG_SHOWN"

    const val ST_AUTH_LOGIN_UN_INIT = 0
    const val ST_AUTH_LOGIN_INIT_SUCCESS = 1
    const val ST_AUTH_LOGIN_INIT_FAILED = 2
    const val ST_INTENT_ONE_KEY_AUTH_KEY = "ST_INTENT_ONE_KEY_AUTH_KEY"
}
