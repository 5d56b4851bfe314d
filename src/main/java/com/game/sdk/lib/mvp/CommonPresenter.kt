/*
 * Base presenter that ties RxJava network subscriptions to a view binder's lifetime. Observers
 * from generateDefaultNetObserver put their Disposable in compositeDisposable, so onClosed cancels
 * every request still running, and errors surface as toasts.
 */
package com.game.sdk.lib.mvp

import android.text.TextUtils
import com.game.sdk.lib.util.LoadingUtil
import com.game.sdk.lib.util.Utils
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.net.UnknownHostException

abstract class CommonPresenter<V : CommonViewBinder>(val binder: V) {

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun showMessage(text: String) {
        binder.showMessage(text)
    }

    fun <T> generateDefaultNetObserver(onNext: Consumer<T>): Observer<T> {
        return generateDefaultNetObserver(false, onNext)
    }

    fun <T> generateDefaultNetObserver(needCloseDialogOnError: Boolean, onNext: Consumer<T>): Observer<T> {
        return object : Observer<T> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            /**
             * Exceptions from the consumer are printed and swallowed, so they never reach onError.
             */
            override fun onNext(t: T & Any) {
                try {
                    onNext.accept(t)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                showErrorMessage(e)
                if (needCloseDialogOnError)
                    LoadingUtil.getInstance().dismiss()
            }

            override fun onComplete() {}
        }
    }

    /**
     * An UnknownHostException gets a fixed network-failure toast and other errors show their own
     * message. Any error with a null or empty message gets a generic retry toast, even an
     * UnknownHostException.
     */
    protected fun showErrorMessage(e: Throwable) {
        if (!TextUtils.isEmpty(e.message)) {
            if (e is UnknownHostException) {
                Utils.showToast("网络连接失败，请检查网络后重试")
            } else { // 其它错误
                Utils.showToast(e.message)
            }
        } else {
            Utils.showToast("网络连接失败，请重试")
        }
    }

    /**
     * Disposing is final: a disposed CompositeDisposable disposes anything added later at once, so
     * later subscriptions are cancelled immediately.
     */
    open fun onClosed() {
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }
}
