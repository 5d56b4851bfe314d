/*
 * Keeps the game Activity in a process-wide singleton and routes the server's pay parameters to a
 * payment flow: a web page for H5 scenes, NowPay for channel 19, a WeChat mini program for WeChat
 * channel 20, and the WeChat or Alipay SDK otherwise. init must be called with an Activity first,
 * or both flows return without doing anything.
 */
package com.game.sdk.lib.sdk_pay

import android.app.Activity
import android.text.TextUtils

import com.game.sdk.lib.activity.PayWebViewActivity
import com.game.sdk.lib.bean.OrderPayParams
import com.game.sdk.lib.sdk_pay.ali.AliPayActivity
import com.game.sdk.lib.sdk_pay.nowpay.NowPay
import com.game.sdk.lib.sdk_pay.wechat.WechatDelegate
import com.game.sdk.lib.util.SDKGlobalDataDialogHelper
import com.game.sdk.lib.util.StConstants

class OrderPayUtil private constructor() {

    var gameActivity: Activity? = null
        set(gameActivity) {
            if (field != gameActivity) {
                field = gameActivity
            }
        }

    fun init(gameActivity: Activity?) {
        this.gameActivity = gameActivity
    }

    fun onOrderPayParamsResult(payType: Int, payParams: OrderPayParams?) {
        // Any pay type other than WeChat goes to the Alipay branch, and the dialog is dismissed
        // afterwards even when no flow started.
        if (payType == StConstants.ST_PAY_TYPE_WECHAT) {
            onPayWechat(payParams)
        } else {
            onPayAli(payParams)
        }
        SDKGlobalDataDialogHelper.getInstance().dismiss()
    }

    private fun onPayWechat(payParams: OrderPayParams?) {
        val activity = gameActivity ?: return
        // The SDK has no WeChat app id of its own: pay() registers the order's appid.
        val wechatDelegate = WechatDelegate().apply { init(activity, null) }
        if (TextUtils.equals(payParams?.payScene, "H5") || TextUtils.equals(payParams?.payScene, "H5Url")) {
            PayWebViewActivity.start(activity, payParams?.data, "在线支付", payParams?.referer)
        } else {
            // With null payParams neither the scene nor a channel matches, so the else branch
            // calls pay(null).
            when {
                payParams != null && payParams.channelID == 19 -> NowPay().pay(payParams.data, activity, 2, true)
                payParams != null && payParams.channelID == 20 -> wechatDelegate.miniProgramPay(payParams.data, activity)
                else -> wechatDelegate.pay(payParams?.data)
            }
        }
    }

    private fun onPayAli(payParams: OrderPayParams?) {
        val activity = gameActivity ?: return
        if (TextUtils.equals(payParams?.payScene, "H5") || TextUtils.equals(payParams?.payScene, "H5Url")) {
            PayWebViewActivity.start(activity, payParams?.data, "在线支付", payParams?.referer)
        } else if (payParams != null && payParams.channelID == 19) {
            NowPay().pay(payParams.data, activity, 1, false)
        } else {
            // init must come before pay, since pay reads the activity and handler that init
            // stores.
            AliPayActivity.init(activity)
            AliPayActivity.pay(payParams?.data)
        }
    }

    /**
     * The JVM initialises Holder on the first getInstance call, so the single instance is created
     * at that point.
     */
    private object Holder {
        val instance = OrderPayUtil()
    }

    companion object {
        @JvmStatic
        fun getInstance(): OrderPayUtil {
            return Holder.instance
        }
    }
}
