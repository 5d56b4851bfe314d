/*
 * Receives iPayNow results, logs a readable description and posts a PayEvent on the default
 * EventBus for subscribers.
 */
package com.mobile.game.sdklib.wechat;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import org.greenrobot.eventbus.EventBus;

/**
 * The iPayNow WAP pay result: logged, and posted as a PayEvent of channel 2; "00" is paid.
 */
public class IPayNowPayResult implements ReceivePayResult {
    @Override
    public void onIpaynowTransResult(ResponseParams result) {
        String msg = describe(result);
        SDKLogPrinter.print(msg);
        // Only "00" counts as paid. Cancel, failure, unknown and any other code post false, with
        // the same description as the message.
        EventBus.getDefault().post(new PayEvent(2, "00".equals(result.respCode), msg));
    }

    /** respCode 00 success, 01 failure with errorCode and respMsg, 02 cancel, 03 unknown. */
    public static String describe(ResponseParams result) {
        // A null respCode matches none of the codes and ends in the last branch, printing
        // "respCode=null".
        String respCode = result.respCode;
        StringBuilder sb = new StringBuilder();
        if ("00".equals(respCode)) {
            sb.append("交易状态:成功");
        } else if ("01".equals(respCode)) {
            // errorCode and respMsg are appended as they are, on one line after the code label.
            sb.append("交易状态:失败").append("\n").append("错误码:").append(result.errorCode)
                    .append("原因:").append(result.respMsg);
        } else if ("02".equals(respCode)) {
            sb.append("交易状态:取消");
        } else if ("03".equals(respCode)) {
            sb.append("交易状态:未知").append("\n").append("原因:").append(result.respMsg);
        } else {
            sb.append("respCode=").append(respCode).append("\n").append("respMsg=").append(result.respMsg);
        }
        return sb.toString();
    }
}
