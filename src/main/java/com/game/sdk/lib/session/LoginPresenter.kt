/*
 * Drives the login screen in two modes, password and mobile captcha, which switchLoginState
 * toggles. Password login posts the credentials, stores the user, fetches the account status and
 * hands it to onRealNameResponseResult. Mobile login needs an earlier getLoginCaptcha call, which
 * records isNew from the send-code response and starts a one-second countdown reported to the
 * binder. The mobile login then sends isNew with the captcha, saves the login type, user name and
 * mobile, and maps the account status itself, raising the register state first for a new user.
 * Results reach the binder on the main thread.
 */
package com.game.sdk.lib.session

import android.text.TextUtils
import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.listener.OnRealNameCallback
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.util.Utils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 *
 * 登陆的[com.game.sdk.lib.mvp.CommonPresenter]
 */
class LoginPresenter(binder: LoginViewBinder) : CommonSessionPresenter<LoginViewBinder>(binder) {

    /**
     * 验证码获取的标识是否为新用户
     */
    private var isNew = -1

    /**
     * 是否为通过密码登录的标识
     */
    private var loginByPassword = true

    /**
     * 验证码倒计时的Disposable
     */
    private var captchaDisposable : Disposable? = null


    /**
     * 通过密码登录
     */
    fun doLoginByPassword(userName : String,password: String) {
        val params = mutableMapOf<String,Any>()
        params["username"] = userName
        params["password"] = password
        // The status request in flatMap starts only after the login result has passed
        // saveLoginUserInfo, so loginUser is set before a success state can be reported.
        HttpManager.getInstance()
            .loginByPassword(params)
            .compose(Utils.transformRequest())
            .compose(saveLoginUserInfo(password))
            .flatMap { HttpManager.getInstance().getAccountStatus() }
            .compose(Utils.transformRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(Utils.waitLoadingTransformer())
            .subscribe(generateDefaultNetObserver { response ->
                GameSDKHelper.privacyCheckState = true
                // needCheckAuth is true, so a code 0 status reports the no-auth state.
                onRealNameResponseResult(response!!, true)
            })
    }

    /**
     * 通过手机快捷登录
     * [mobile]手机号,[captcha] 验证码
     */
    fun doLoginByMobile(mobile: String, captcha: String) {
        // isNew stays -1 until getLoginCaptcha gets a response, and switchLoginState resets it, so
        // a login without a fresh captcha request stops here.
        if(isNew<0) {
            showMessage("请先获取手机验证码")
            return
        }
        val params = mutableMapOf<String,Any>()
        params["userName"] = mobile
        params["cellphone"] = mobile
        params["isNew"] = this.isNew
        params["veryCode"] = captcha
        HttpManager.getInstance().loginByMobile(params)
            .compose(Utils.transformRequest())
            .compose(saveLoginUserInfo(""))
            .subscribeOn(Schedulers.io())
            .flatMap {
                // These preference writes happen after the login user is stored and before the
                // account status request.
                val userName = it.userName
                GameSDKHelper.spUtil.put("ST_SP_LAST_LOGIN_TYPE", StConstants.ST_LOGIN_BY_MOBILE)
                GameSDKHelper.spUtil.put("ST_SP_USER_NAME", userName ?: "")
                GameSDKHelper.spUtil.put("ST_SP_USER_MOBILE", mobile)
                return@flatMap HttpManager.getInstance().getAccountStatus()
            }
            .compose(Utils.transformRequest())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(Utils.waitLoadingTransformer())
            .subscribe(generateDefaultNetObserver { response ->
                if (this.isNew == 1) {
                    // For a new user the register broadcast goes out first, and the status code
                    // below is still handled after it.
                    binder.onLoginResult(StConstants.ST_SESSION_STATE_REGISTER)
                }
                GameSDKHelper.privacyCheckState = true
                // Mirrors onRealNameResponseResult with needCheckAuth true. Code 0 reports
                // no-auth, 1 saves the response and reports success, 2 waits on realNameChecker,
                // and any other code fails with the server message.
                when (response.code) {
                    0 -> {
                        binder.onLoginResult(StConstants.ST_SESSION_STATE_NO_AUTH)
                    }
                    1 -> {
                        setRealNameResponse(response!!)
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
            })
    }

    /**
     * 获取登陆的验证码
     * [mobile]手机号
     */
    fun getLoginCaptcha(mobile : String) {

        // Only a non-empty 11-character number triggers a request; anything else is ignored
        // without a message.
        if(TextUtils.isEmpty(mobile) || mobile.length != 11) return
        // While a countdown is still live, further requests are ignored, so repeated taps cannot
        // restart it.
        if(captchaDisposable!=null && !captchaDisposable!!.isDisposed) return

        val params = mutableMapOf<String,Any>()
        params["appType"] = 4
        params["cellphone"] = mobile
        params["userName"] = mobile
        HttpManager.getInstance().sendCode(params)
            .compose(Utils.transformRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(Utils.waitLoadingTransformer())
            .flatMap {
                // isNew comes from the send-code response before the countdown starts, which is
                // what later unlocks doLoginByMobile.
                isNew = it.isNew
                binder.onCaptchaGetSuccess()
                // Emits 0 up to count minus 1 at one-second steps with no initial delay, then
                // completes.
                return@flatMap Observable.intervalRange(0,StConstants.DEFAULT_CAPTCHA_COUNT.toLong(),0,1,TimeUnit.SECONDS, Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    // This disposable covers the whole chain, so disposing it cancels a pending
                    // send-code request as well as a running countdown.
                    captchaDisposable = d
                    compositeDisposable.add(d)
                }

                override fun onNext(o: Any) {
                    // The observer is typed Any, so each tick is cast to Number and passed to the
                    // Long overload below.
                    onNext((o as Number).toLong())
                }

                fun onNext(aLong: Long) {
                    // Shows the seconds left. With a count of 60, tick 0 gives 59 and the last
                    // tick, 59, gives 0; completion then sends -1.
                    binder.onCaptchaTimeChange(StConstants.DEFAULT_CAPTCHA_COUNT - aLong -1)
                }

                override fun onError(e: Throwable) {
                    // Disposing here makes the guard in getLoginCaptcha let a new request through
                    // after an error.
                    captchaDisposable?.dispose()
                    showErrorMessage(e)
                }

                override fun onComplete() {
                    // -1 tells the binder the countdown has ended, and the dispose below allows a
                    // new captcha request.
                    binder.onCaptchaTimeChange( -1 )
                    captchaDisposable?.dispose()
                }
            })
    }

    /**
     * 切换登录方式
     */
    fun switchLoginState() {
        // Captures the old mode; false means the user was on mobile login and is now switching to
        // password.
        val loginByPassword = this.loginByPassword
        this.loginByPassword = !loginByPassword
        if(!loginByPassword) {//切换到密码登录
            // Leaving mobile mode forgets isNew and stops any running countdown, sending -1 so the
            // view resets its timer.
            this.isNew = -1
            captchaDisposable?.also {
                if(!it.isDisposed) {
                    binder.onCaptchaTimeChange(-1)
                    it.dispose()
                }
            }
        }
        // The binder receives the new mode, where true means password login.
        binder.onLoginStateChangeResult(this.loginByPassword)
    }

    /**
     * 获取是否为用户名密码登录
     */
    fun isLoginByPassword() : Boolean {
        return loginByPassword
    }
}
