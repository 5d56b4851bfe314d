/*
 * Drives the password-change flow for ModifyPasswordViewBinder: it requests an SMS captcha, then
 * runs a per-second countdown, and it submits the new password. Each request runs on the io
 * scheduler and delivers its result on the main thread behind a loading transformer.
 * captchaDisposable spans both the captcha request and its countdown, so a second captcha tap is
 * ignored until the countdown ends or fails. Results go back to the binder through
 * onCaptchaTimeChange and onModifyPasswordSuccess.
 */
package com.game.sdk.lib.session

import android.text.TextUtils
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.util.Utils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ModifyPasswordPresenter(binder: ModifyPasswordViewBinder) : CommonPresenter<ModifyPasswordViewBinder>(binder) {

    /**
     * Holds the subscription that covers the captcha request and its countdown; while it is
     * non-null and not disposed, doGetCaptcha does nothing.
     */
    private var captchaDisposable: Disposable? = null

    /**
     * 获取验证码
     */
    fun doGetCaptcha(mobile: String, userName: String) {
        // Only an 11-character number goes on to the request; any other input returns without a
        // message.
        if (TextUtils.isEmpty(mobile) || mobile.length != 11) {
            return
        }

        val disposable = captchaDisposable
        if (disposable != null && !disposable.isDisposed) {
            // 验证码请求中或者计时中
            return
        }

        // 请求参数
        val params = LinkedHashMap<String, Any>()
        params["appType"] = 2
        params["cellphone"] = mobile
        params["userName"] = userName

        // 请求验证码
        HttpManager.getInstance().sendCode(params)
                .compose(Utils.transformRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Utils.waitLoadingTransformer())
                .flatMap {
                    // Once the send-code call emits, this emits 0 up to the count minus one, with
                    // the first value at once and then one per second.
                    Observable.intervalRange(0, StConstants.DEFAULT_CAPTCHA_COUNT.toLong(), 0, 1, TimeUnit.SECONDS, Schedulers.io())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onNext(aLong: Long) {
                        // Turns the tick into seconds left, so with a count of 60 the ticks 0..59
                        // show 59 down to 0.
                        binder.onCaptchaTimeChange(StConstants.DEFAULT_CAPTCHA_COUNT - aLong - 1)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Stored before anything is emitted, so the guard in doGetCaptcha already
                        // blocks a repeat tap while the request is still pending.
                        captchaDisposable = d
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        // Disposing here clears the guard, so the user can ask for a captcha again
                        // at once after a failure.
                        captchaDisposable?.dispose()
                        showErrorMessage(e)
                    }

                    override fun onComplete() {
                        // -1 tells the binder to restore the label; disposing afterwards lets the
                        // next tap go through.
                        binder.onCaptchaTimeChange(-1)
                        captchaDisposable?.dispose()
                    }
                })
    }

    /**
     * 修改密码
     */
    fun doModifyPassword(userName: String, captcha: String, password: String, passwordConfirm: String) {
        // 校验参数
        if (TextUtils.isEmpty(captcha)) {
            // The checks run in this order and stop at the first failure, so only one message
            // shows at a time.
            showMessage("请输入验证码")
            return
        }
        if (TextUtils.isEmpty(password)) {
            showMessage("请输入您的密码")
            return
        }
        if (!TextUtils.equals(password, passwordConfirm)) {
            showMessage("两次输入的密码不一致")
            return
        }

        // 请求参数
        val params = LinkedHashMap<String, Any>()
        params["username"] = userName
        params["password"] = password
        // The password is sent only after the confirm check above has passed; it has no other
        // length or format check.
        params["veryCode"] = captcha

        // 修改密码
        HttpManager.getInstance().modifyPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Utils.waitLoadingTransformer())
                .subscribe(generateDefaultNetObserver {
                    if (it.isSuccess) {
                        binder.onModifyPasswordSuccess()
                    } else {
                        // A failed response with no msg still calls showMessage, with an empty
                        // string.
                        showMessage(it.msg ?: "")
                    }
                })
    }
}
