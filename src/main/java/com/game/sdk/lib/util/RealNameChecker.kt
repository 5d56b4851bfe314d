/*
 * Polls the account status on a fixed schedule until real-name verification succeeds or the
 * attempts run out, then reports to a callback on the main thread. The kept subscription lets
 * onCancel stop polling early, and after that no callback fires.
 */
package com.game.sdk.lib.util

import com.game.sdk.lib.bean.BaseResponse
import com.game.sdk.lib.bean.RealNameResponse
import com.game.sdk.lib.listener.OnRealNameCallback
import com.game.sdk.lib.network.HttpManager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RealNameChecker {
    private var realNameDisposable: Disposable? = null

    fun onCancel() {
        realNameDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    fun setRealNameState(onRealNameCallback: OnRealNameCallback) {
        // interval waits one second before tick 0, so tick n arrives at n+1 seconds.
        Observable.interval(1, TimeUnit.SECONDS)
                .filter {
                    // Ticks 0, 2, 4 and 6 pass, then 10, 15, 20 and 25, and take(8) stops there.
                    // The requests go out at about 1, 3, 5, 7, 11, 16, 21 and 26 seconds.
                    if (it <= 6) {
                        it % 2 == 0L
                    } else {
                        it % 5 == 0L
                    }
                }.take(8)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Each tick that passes starts one status request, and flatMap lets a slow
                    // request overlap the next one.
                    HttpManager.getInstance().getAccountStatus()
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResponse<RealNameResponse?>?> {
                    override fun onSubscribe(d: Disposable) {
                        realNameDisposable = d
                    }

                    override fun onNext(response: BaseResponse<RealNameResponse?>) {
                        val accountInfo = response.entity
                        if (accountInfo != null) {
                            if (accountInfo.code == 1) { // 实名成功
                                Utils.saveUserRealNameInfo(accountInfo)
                                // Disposing stops the remaining ticks, so onComplete cannot report
                                // a failure after this success.
                                realNameDisposable?.takeIf { !it.isDisposed }?.dispose()
                                onRealNameCallback.onSetSuccess()
                            }
                        }
                    }

                    // Any request error ends the whole polling run at once.
                    override fun onError(e: Throwable) {
                        Utils.showToast("实名失败请重新认证！！！")
                        onRealNameCallback.onSetFailed()
                    }

                    // Reached only when all eight polls finish without code 1.
                    override fun onComplete() {
                        Utils.showToast("实名失败请重新认证！！！")
                        onRealNameCallback.onSetFailed()
                    }
                })
    }
}
