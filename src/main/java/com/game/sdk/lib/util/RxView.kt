/*
 * Turns clicks on a View into an Observable that emits a new object for each click. The listener
 * is also the Disposable, and disposing it removes the view's click listener. Subscribing off the
 * main thread gets an immediate error instead.
 */
package com.game.sdk.lib.util

import android.os.Looper
import android.view.View

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.internal.observers.EmptyCompletableObserver

object RxView {
    @JvmStatic
    fun clicks(view: View): Observable<Any> {
        return ViewClickObservable(view)
    }

    private class ViewClickObservable(private val view: View) : Observable<Any>() {

        override fun subscribeActual(observer: Observer<in Any>) {
            if (!checkMainThread(observer)) {
                return
            }
            val listener: Listener = Listener(view, observer)
            observer.onSubscribe(listener)
            // Replaces any click listener already on the view, so only the newest subscriber
            // receives clicks.
            view.setOnClickListener(listener)
        }

        private fun checkMainThread(observer: Observer<*>): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The observer needs onSubscribe before onError, so a throwaway disposable is
                // handed over first.
                observer.onSubscribe(EmptyCompletableObserver())
                observer.onError(IllegalStateException(
                        "必须在主线程操作，当前线程为:${Thread.currentThread().name}"))
                return false
            }
            return true
        }

    }

    private class Listener(private val view: View, private val observer: Observer<in Any>) : MainThreadDisposable(), View.OnClickListener {

        override fun onClick(v: View) {
            // Drops clicks that arrive after disposal but before the listener has been cleared.
            if (!isDisposed) {
                observer.onNext(Any())
            }
        }

        override fun onDispose() {
            view.setOnClickListener(null)
        }
    }

}
