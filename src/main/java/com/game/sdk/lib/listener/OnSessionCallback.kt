/*
 * Session event callbacks: a login success always gets a UserResponse, registration may pass null,
 * and failure, logout and agreement acceptance carry nothing.
 */
package com.game.sdk.lib.listener

import com.game.sdk.lib.bean.UserResponse

interface OnSessionCallback {

    /**
     * 用户登录成功时的回调
     */
    fun onLoginSuccess(response: UserResponse)

    /**
     * 当登录失败时
     */
    fun onLoginFailed()


    /**
     * 用户注册成功
     */
    fun onRegister(response: UserResponse?)

    /**
     * 登出时
     */
    fun onLogout()


    /**
     * 用户同意协议后
     */
    fun onAgreementAccept()
}
