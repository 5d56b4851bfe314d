/*
 * Receives the Ipaynow plugin's transaction result and turns its response code into a one- or
 * two-line status text. The text is only written to the log, so nothing is reported back to
 * whoever started the payment.
 */
package com.game.sdk.lib.sdk_pay.nowpay

import com.game.sdk.lib.util.LogUtil
import com.ipaynow.plugin.manager.route.dto.ResponseParams
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult

class PayNowPayResult(private val payChannel: Int = 0, private val isTriggerEvent: Boolean = false) :
    ReceivePayResult {
    override fun onIpaynowTransResult(result: ResponseParams) {
        val respCode = result.respCode
        val errorCode = result.errorCode
        val respMsg = result.respMsg
        val sb = StringBuilder()
        //respCode支付结果 00：支付成功    错误描述信息:respMsg  错误码：errorCode
        if (respCode != null) {
            // Example: respCode "01" with errorCode "E1" and respMsg "x" gives "交易状态:失败", a
            // newline, then "错误码:E1原因:x".
            when (respCode) {
                "00" -> {
                    sb.append("交易状态:成功")
                }
                "01" -> {
                    sb.append("交易状态:失败").append("\n").append("错误码:").append(errorCode)
                        .append("原因:").append(respMsg)
                }

                "02" -> {
                    sb.append("交易状态:取消")
                }

                "03" -> {
                    sb.append("交易状态:未知").append("\n").append("原因:").append(respMsg)
                }

                else -> {
                    sb.append("respCode=").append(respCode).append("\n").append("respMsg=")
                        .append(respMsg)
                }
            }
        } else {
            // Here respCode is null, so the text starts with "respCode=null"; the cast only picks
            // the nullable append overload.
            sb.append("respCode=").append(respCode as String?).append("\n")
                .append("respMsg=").append(respMsg)
        }
        val msg = sb.toString()
        LogUtil.print(msg)
    }

    fun onPluginError(throwable: Throwable) {
    }
}
