/*
 * Turns the Ipaynow plugin's result for the WAP payment started by WechatDelegate into a status
 * text and logs it. 00 maps to success, 01 to failure with code and reason, 02 to cancel, 03 to
 * unknown with reason, and any other code is shown raw.
 */
package com.game.sdk.lib.sdk_pay.wechat

import com.game.sdk.lib.util.LogUtil
import com.ipaynow.plugin.manager.route.dto.ResponseParams
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult

class IPayNowPayResult : ReceivePayResult {
    override fun onIpaynowTransResult(result: ResponseParams) {
        val respCode = result.respCode
        val errorCode = result.errorCode
        val respMsg = result.respMsg
        val sb = StringBuilder()
        if (respCode != null) {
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
            // With a null respCode the logged text reads "respCode=null" followed by the message.
            sb.append("respCode=").append(respCode as String?).append("\n").append("respMsg=").append(respMsg)
        }
        val msg = sb.toString()
        LogUtil.print(msg)
    }

    fun onPluginError(throwable: Throwable) {
    }
}
