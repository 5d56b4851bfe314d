/*
 * Sends the mobile verification requests for VerifyMobileViewBinder: sendCode requests an SMS code
 * and bindTel submits the number together with the code. Both requests build an argument map whose
 * type code depends on binder.isBindMobileType(). They run on the io scheduler, deliver on the
 * main thread through the loading transformer, and add their Disposable to compositeDisposable. On
 * success they drive the binder, and on failure they show the server msg or the exception text as
 * a toast.
 */
package com.game.sdk.lib.user

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.bean.BaseResponse
import com.game.sdk.lib.bean.MobileCaptchaResult
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.util.Utils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VerifyMobilePresenter(binder: VerifyMobileViewBinder) : CommonPresenter<VerifyMobileViewBinder>(binder) {

    fun sendCode(cellPhone: String) {
        val argsMap = mutableMapOf<String, Any>()
        val userName = GameSDKHelper.spUtil.getString("ST_SP_USER_NAME")
        //1:绑定手机 11：修改手机
        argsMap["appType"] = if (binder.isBindMobileType()) (1) else (11)
        argsMap["cellphone"] = cellPhone
        argsMap["userName"] = userName
        // The request is made on the io scheduler, while results and binder calls happen on the
        // main thread.
        HttpManager.getInstance().sendCode(argsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Utils.waitLoadingTransformer())
                .subscribe(object : Observer<BaseResponse<MobileCaptchaResult>> {
                    override fun onSubscribe(d: Disposable) {
                        // Tracking the subscription lets the presenter dispose of it together with
                        // its other requests.
                        compositeDisposable.add(d)
                    }

                    override fun onNext(result: BaseResponse<MobileCaptchaResult>) {
                        if (result.isSuccess) {
                            // The countdown starts only after the server accepts the request.
                            binder.startTimeCount()
                            Utils.showToast("验证码已发送")
                        } else {
                            Utils.showToast(result.msg)
                        }
                    }

                    // toString yields the exception class name followed by its message, if it has
                    // one.
                    override fun onError(e: Throwable) {
                        Utils.showToast(e.toString())
                    }

                    override fun onComplete() {

                    }
                })
    }

    fun bindTel(tel: String, verifyCode: String) {
        val argsMap = mutableMapOf<String, Any>()
        //1:绑定手机 2:修改手机
        argsMap["type"] = if (binder.isBindMobileType()) (1) else (2)
        argsMap["tel"] = tel
        argsMap["verifyCode"] = verifyCode
        HttpManager.getInstance().bindTel(argsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Utils.waitLoadingTransformer())
                .subscribe(object : Observer<BaseResponse<Any?>> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(result: BaseResponse<Any?>) {
                        if (result.isSuccess) {
                            // In bind mode the number is saved under ST_SP_USER_MOBILE before
                            // bindSuccess, so later readers see the new number.
                            if (binder.isBindMobileType()) {
                                GameSDKHelper.spUtil.put("ST_SP_USER_MOBILE", tel)
                                binder.bindSuccess()
                            } else {
                                // In change mode tel is not stored. Instead the binder switches to
                                // TYPE_BIND_MOBILE with an empty string, so the next sendCode uses
                                // appType 1, and the next bindTel uses type 1 and takes the
                                // storing branch.
                                binder.initMobileType(VerifyMobileViewBinder.TYPE_BIND_MOBILE, "")
                            }
                        } else {
                            Utils.showToast(result.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Utils.showToast(e.toString())
                    }

                    override fun onComplete() {

                    }
                })
    }

    override fun onClosed() {
        super.onClosed()
    }

}
