/*
 * Runs Alipay app payment and authorisation from static methods. init stores the game Activity and
 * a main-thread handler. pay and auth each start a new thread that calls the blocking Alipay task,
 * and the result comes back as a Message to PayHandler, which parses and logs it. Both pay and
 * auth return silently when init has not run or the Activity has been collected.
 */
package com.game.sdk.lib.sdk_pay.ali

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.game.sdk.lib.util.LogUtil

import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

class AliPayActivity : FragmentActivity() {

    companion object {

        private const val SDK_PAY_FLAG = 1
        private const val SDK_AUTH_FLAG = 2

        /**
         * Volatile makes a write by init visible to later reads on other threads; the Activity is
         * held weakly here and inside PayHandler, so neither keeps it alive.
         */
        @Volatile
        private var mActivityRef: WeakReference<Activity>? = null

        @Volatile
        private var mHandler: PayHandler? = null

        @JvmStatic
        fun init(activity: Activity?) {
            mActivityRef = if (activity != null) WeakReference(activity) else null
            // Passing null clears both fields, after which pay and auth do nothing.
            mHandler = if (activity != null) PayHandler(activity) else null
        }

        @JvmStatic
        fun pay(info: String?) {
            val activity = mActivityRef?.get() ?: return
            val handler = mHandler ?: return

            LogUtil.print("ali app pay  = $info")
            if (info == null) {
                return
            }
            try {
                // info arrives URL-encoded; decoding errors are caught and logged below, while
                // anything thrown inside the runnable happens later on payThread, outside this
                // try.
                val orderInfo = URLDecoder.decode(info, "UTF-8")
                LogUtil.print("orderInfo  = $orderInfo")
                val payRunnable = Runnable {
                    val alipay = PayTask(activity)
                    // payV2 blocks until the user finishes, so it runs off the main thread; the
                    // second argument asks the SDK to show its loading UI.
                    val result = alipay.payV2(orderInfo, true)
                    val msg = Message.obtain()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = result
                    // The handler is bound to the main looper, so handleMessage runs on the UI
                    // thread.
                    handler.sendMessage(msg)
                }

                val payThread = Thread(payRunnable)
                payThread.start()
            } catch (e: Exception) {
                LogUtil.print(e.toString())
            }
        }

        @JvmStatic
        fun auth(authContent: String?) {
            val activity = mActivityRef?.get() ?: return
            val handler = mHandler ?: return
            val authRunnable = Runnable {
                val authTask = AuthTask(activity)
                val result = authTask.authV2(authContent, true)
                val msg = Message.obtain()
                msg.what = SDK_AUTH_FLAG
                msg.obj = result
                handler.sendMessage(msg)
            }
            val authThread = Thread(authRunnable)
            authThread.start()
        }

        private class PayHandler(activity: Activity) : Handler(Looper.getMainLooper()) {
            private val activityRef = WeakReference(activity)

            /**
             * msg.what tells a pay result from an auth result; both carry the Alipay result map in
             * msg.obj.
             */
            override fun handleMessage(msg: Message) {
                val activity = activityRef.get()
                if (activity == null) {
                    LogUtil.print("AliPayActivity: Activity was GC'd, payment result lost (msg.what=${msg.what})")
                    return
                }
                // results are only checked and logged here; no further handling
                when (msg.what) {
                    SDK_PAY_FLAG -> {
                        // PayResult picks resultStatus, memo and result out of that map.
                        @Suppress("UNCHECKED_CAST") val payResult = PayResult(msg.obj as Map<String, String>)
                        val resultInfo = payResult.result
                        val resultStatus = payResult.resultStatus
                        LogUtil.print("java pay status = $resultStatus info = $resultInfo")
                        when {
                            TextUtils.equals(resultStatus, "9000") -> {
                            }
                            TextUtils.equals(resultStatus, "6001") -> {
                            }
                            else -> {
                            }
                        }
                    }
                    SDK_AUTH_FLAG -> {
                        @Suppress("UNCHECKED_CAST") val authResult = AuthResult(msg.obj as Map<String, String>, true)
                        val resultStatus = authResult.resultStatus
                        when {
                            TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200") -> {
                            }
                            else -> {
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Needs a live instance as the Context, unlike the static members.
     */
    fun getSDKVersion() {
        val version = PayTask(this).version
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show()
    }

    private val outTradeNo: String
        get() {
            // Ten date digits in MMddHHmmss form plus a random int, cut to the first 15
            // characters.
            val format = SimpleDateFormat("MMddHHmmss", Locale.getDefault())
            val date = Date()
            val key = format.format(date)
            val r = Random()
            return (key + r.nextInt()).substring(0, 15)
        }
}
