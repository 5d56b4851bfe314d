/*
 * Base for SDK dialog pages: it inflates a layout into rootView, finds the shared title, back and
 * close views, and links click streams to a lazily created presenter. Clickable observers put
 * their subscriptions in the presenter's compositeDisposable, so onClosed stops click and network
 * streams together.
 */
package com.game.sdk.lib.mvp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.game.sdk.lib.R
import com.game.sdk.lib.util.LogUtil
import com.game.sdk.lib.util.Utils
import com.game.sdk.lib.widget.SDKGlobalDataDialog
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

abstract class CommonViewBinder(protected val dataDialog: SDKGlobalDataDialog) {
    /**
     * Built on first access, such as onClosed or the first clickable-observer subscription.
     */
    private val presenter: CommonPresenter<*> by lazy { createPresenter() }

    /**
     * Prefers the dialog's context and falls back to the inflated root view's context.
     */
    val context: Context?
        get() = dataDialog.context ?: rootView?.context

    var rootView: View? = null
        protected set

    protected var tvTitle: TextView? = null

    protected var ivBack: ImageView? = null

    protected var ivClosed: ImageView? = null

    /**
     * Runs inside this superclass constructor, before subclass properties are initialized, so
     * getResourceLayout and initView must not depend on a subclass's own fields. If the dialog has
     * no context, rootView stays null and the three header views are null.
     */
    init {
        rootView = initRootView(dataDialog.context)
        initView()
        tvTitle = findViewById(R.id.tv_sdk_title)
        ivBack = findViewById(R.id.iv_sdk_back)
        ivClosed = findViewById(R.id.iv_sdk_close)
    }

    protected abstract fun createPresenter(): CommonPresenter<*>

    protected abstract fun getResourceLayout(): Int

    protected abstract fun initView()

    protected abstract fun initDataAndListeners()

    fun <T : View> findViewById(id: Int): T? {
        return rootView?.findViewById(id)
    }

    /**
     * 移除掉所有的订阅事件
     */
    open fun onClosed() {
        presenter.onClosed()
    }

    private fun initRootView(context: Context?): View? {
        val activity = context ?: return null
        return LayoutInflater.from(activity).inflate(getResourceLayout(), null, false)
    }

    fun showMessage(text: String) {
        Utils.showToast(text)
    }


    fun <T> generateDefaultClickableObserver(onNext: Consumer<T>): Observer<T> {
        return object : Observer<T> {
            override fun onSubscribe(d: Disposable) {
                presenter.compositeDisposable.add(d)
            }

            override fun onNext(o: T & Any) {
                try {
                    onNext.accept(o)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * Logs the error and toasts its message, or a fixed request-failure text when the
             * message is null.
             */
            override fun onError(e: Throwable) {
                LogUtil.print(CommonViewBinder::class.java.simpleName, "onError: $e")
                Utils.showToast(e.message ?: "网络请求失败")
            }

            override fun onComplete() {}
        }
    }

    companion object {
        @JvmStatic
        fun <R> onThrottleViewClick(): ObservableTransformer<R, R> {
            return onThrottleViewClick(800)
        }

        @JvmStatic
        fun <R> onThrottleViewClick(duration: Long): ObservableTransformer<R, R> {
            return ObservableTransformer {
                it.throttleFirst(duration, TimeUnit.MILLISECONDS)
            }
        }
    }
}
