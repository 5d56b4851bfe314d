/*
 * Base view for the login and registration screens. It turns a session state code from
 * CommonSessionPresenter into UI actions. onLoginResult first dismisses the loading indicator
 * unconditionally. It then opens the real-name flow, closes the dialog and broadcasts the
 * logged-in user, shows a failure message, or broadcasts a register event. Subclasses supply the
 * presenter and may override the captcha and login-mode callbacks.
 */
package com.game.sdk.lib.session

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.LoadingUtil
import com.game.sdk.lib.util.SDKGlobalDataDialogHelper
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.widget.SDKGlobalDataDialog

abstract class CommonSessionViewBinder(dataDialog: SDKGlobalDataDialog) :
    CommonViewBinder(dataDialog){
    /**
     * 获取具体的会话的[CommonSessionPresenter]
     */
    protected abstract fun getSessionPresenter(): CommonSessionPresenter<*>

    /**
     * 获取验证码成功后的操作
     */
    open fun onCaptchaGetSuccess() {}

    /**
     * 验证码倒计时变化
     */
    open fun onCaptchaTimeChange(time : Long) {}

    /**
     * 登陆方式变换
     */
    open fun onLoginStateChangeResult(loginByPassword : Boolean) {}

    /**
     * 登陆后的结果处理
     * @param state 0-未实名认证，1-实名认证成功,2-实名认证成功并上传成功,3-需要向服务器传递实名认证信息但传递实名信息失败，随即返回msg显示错误信息,4-点击登陆后进入注册页面
     * @param msg 错误信息提示，仅在state==3时有效
     * @see com.game.sdk.lib.bean.RealNameResponse
     */
    fun onLoginResult(state : Int, msg : String = "") {
        LoadingUtil.getInstance().dismiss()
        when(state) {
            StConstants.ST_SESSION_STATE_NO_AUTH->{
                showMessage("您还未实名认证")
                // The real-name screen opens only when a login has already stored a user;
                // otherwise only the message appears.
                getSessionPresenter().loginUser?.also { loginUser ->
                    SDKGlobalDataDialogHelper.getInstance().withRealNameType(loginUser)
                }
            }
            StConstants.ST_SESSION_STATE_AUTH_SUCCESS, StConstants.ST_SESSION_STATE_LOGIN_SUCCESS -> {
                showMessage("登录成功")
                dataDialog.dismiss()
                GameSDKHelper.spUtil.put("ST_SP_LAST_LOGIN_TYPE", StConstants.ST_LOGIN_BY_PASSWORD)
                // The intent goes through LocalBroadcastManager, so only receivers in this app
                // process see it. It is not sent when context is null, and its extra holds
                // loginUser, which may be null.
                val intent = Intent("ST_ACTION_LOGIN_SUCCESS")
                intent.putExtra("ST_INTENT_LOGIN_USER",
                    getSessionPresenter().loginUser)
                context?.also { mContext->
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                }
            }
            StConstants.ST_SESSION_STATE_AUTH_FAILED -> {
                // Failure reports from the real-name callback carry no message, so they show
                // nothing.
                if(!TextUtils.isEmpty(msg)) showMessage(msg)
            }
            StConstants.ST_SESSION_STATE_REGISTER->{//获取注册信息
                val intent = Intent("ST_ACTION_REGISTER")
                intent.putExtra("ST_INTENT_LOGIN_USER",
                    getSessionPresenter().loginUser)
                context?.also { mContext->
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                }
            }
        }
    }
}
