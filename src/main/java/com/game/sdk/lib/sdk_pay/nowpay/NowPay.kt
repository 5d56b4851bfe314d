/*
 * Starts a payment through the Ipaynow plugin. On the UI thread, pay URL-decodes the order string
 * and sets up the plugin's loading dialog and result receiver. It then hands the decoded order to
 * the plugin. The outcome goes to a PayNowPayResult built from the caller's channel and event
 * flag.
 */
package com.game.sdk.lib.sdk_pay.nowpay

import android.app.Activity
import com.game.sdk.lib.util.LogUtil
import com.ipaynow.plugin.api.IpaynowPlugin
import java.net.URLDecoder

/**
 *  现在支付通道
 */
class NowPay {
    /**
     * Set to the plugin instance that was configured by the latest call to pay.
     */
    private var ipaynowPlugin: IpaynowPlugin? = null

    fun pay(orderUrl: String?, context: Activity, payChannel: Int, isTriggerEvent: Boolean) {
        context.runOnUiThread {
            if (orderUrl != null && orderUrl != "") {
                var info = ""
                try {
                    info = URLDecoder.decode(orderUrl, "UTF-8")
                } catch (e: Exception) {
                    LogUtil.print(e.toString())
                    // A malformed escape ends the whole UI-thread block, so no dialog or payment
                    // is started.
                    return@runOnUiThread
                }
                if (info != "") {
                    LogUtil.print("now pay info = $info")
                    IpaynowPlugin.getInstance().init(context)?.apply {
                        ipaynowPlugin = this
                        unCkeckEnvironment()
                        var dialog = defaultLoading
                        dialog.loadingMsg = "创建支付订单..."
                        customLoading = dialog
                        callResultActivity = context
                        callResultReceiver = PayNowPayResult(payChannel, isTriggerEvent)
                        pay(info)
                    }
                }
            }
        }
    }
}
