/*
 * Shared presenter base for the login and registration views. It keeps the user returned by the
 * last login request and can persist it with its password. It maps the server's real-name status
 * code to a session state, which it reports through the binder's onLoginResult. Code 2 defers that
 * report to RealNameChecker, whose pending work is cancelled when the presenter closes.
 */
package com.game.sdk.lib.session

import android.text.TextUtils
import com.game.sdk.lib.bean.RealNameResponse
import com.game.sdk.lib.bean.UserResponse
import com.game.sdk.lib.listener.OnRealNameCallback
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.util.RealNameChecker
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.util.Utils
import io.reactivex.ObservableTransformer

/**
 * 登录注册的Presenter公共联系去
 */
open class CommonSessionPresenter<V : CommonSessionViewBinder>(binder : V) : CommonPresenter<V>(
    binder
) {

    companion object {
        private const val TAG = "CommonSessionPresenter"
    }

    /**
     * 已成功登录的UserResponse对象
     */
    var loginUser : UserResponse? = null

    /**
     * 实名认证的校验类
     */
    protected val realNameChecker: RealNameChecker = RealNameChecker()

    override fun onClosed() {
        super.onClosed()
        realNameChecker.onCancel()
    }

    /**
     * 保存登录的用户信息
     */
    protected fun saveLoginUserInfo(password: String) : ObservableTransformer<UserResponse,UserResponse> {
        // The returned transformer is composed into a login chain, so each emitted user is stored
        // in loginUser before later steps such as the account status request run.
        return ObservableTransformer {upStream->
            upStream.doOnNext {loginUser->
                this.loginUser = loginUser
                // Mobile login passes an empty password, so only the in-memory loginUser is set
                // and nothing is persisted.
                if(!TextUtils.isEmpty(password)) Utils.saveLoginUserInfo(loginUser!!, password)
            }
        }
    }

    /**
     * 保存实名信息
     */
    fun setRealNameResponse(realNameResponse: RealNameResponse) {
        Utils.saveUserRealNameInfo(realNameResponse)
    }

    /**
     * 实名信息反馈结果处理
     */
    fun onRealNameResponseResult(response: RealNameResponse, needCheckAuth : Boolean) {
        // When needCheckAuth is false, code 0 reports nothing. Code 1 persists the response before
        // reporting success. Any unlisted code reports failure with the server message, or with an
        // empty string.
        when (response.code) {
            0 -> {
                if(needCheckAuth) binder.onLoginResult(StConstants.ST_SESSION_STATE_NO_AUTH)
            }
            1 -> {
                setRealNameResponse(response)
                binder.onLoginResult(StConstants.ST_SESSION_STATE_LOGIN_SUCCESS)
            }
            2 -> {
                realNameChecker.setRealNameState(object : OnRealNameCallback {
                    override fun onSetSuccess() {
                        binder.onLoginResult(StConstants.ST_SESSION_STATE_AUTH_SUCCESS)
                    }

                    override fun onSetFailed() {
                        binder.onLoginResult(StConstants.ST_SESSION_STATE_AUTH_FAILED)
                    }
                })
            }
            else -> binder.onLoginResult(StConstants.ST_SESSION_STATE_AUTH_FAILED, response.msg ?: "")
        }
    }

}
