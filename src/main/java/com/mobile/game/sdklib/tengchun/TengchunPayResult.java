/*
 * Receives the payment outcome from PayApi and turns its status, error code and message into a
 * readable Chinese status text. That text is only written to the debug log; nothing is returned or
 * forwarded.
 */
package com.mobile.game.sdklib.tengchun;

import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;
import com.tengtren.api.dto.RespParams;
import com.tengtren.api.enums.ErrorCode;
import com.tengtren.api.enums.PayStatus;
import com.tengtren.api.listener.PayResultListener;

/**
 * TengchunPay.pay sets a new instance of this listener before each toPay call.
 */
public class TengchunPayResult implements PayResultListener{

    @Override
    public void onPayResult(RespParams respParams) {

        // The raw fields are logged before any formatting, so the values still appear in the log
        // when the status matches none of the branches below.
        LogUtil.print(LogLevel.DEBUG, "支付结果回调", respParams.payStatus+","+respParams.errorCode+","+respParams.errorMsg);

        PayStatus payStatus = respParams.payStatus;
        ErrorCode errorCode = respParams.errorCode;
        String msg = respParams.errorMsg;

        StringBuilder sb = new StringBuilder();
        // SUCCESS and CANCEL produce a single line. FAIL adds the error code and the message,
        // UNKNOWN adds only the message, and any other value falls through to the final branch.
        if(payStatus.equals(PayStatus.SUCCESS)) {
            sb.append("交易状态:成功");
        } else if(payStatus.equals(PayStatus.CANCEL)) {
            sb.append("交易状态:取消");
        } else if(payStatus.equals(PayStatus.FAIL)) {
            sb.append(" 交 易 状 态 : 失 败 ")
                    .append("\n")
                    .append(" 错 误 码:")
                    .append(errorCode)
                    .append("\n")
                    .append("原因:" + msg);
        } else if(payStatus.equals(PayStatus.UNKNOWN)) {
            sb.append("交易状态:未知").append("\n")
                    .append("原因:" + msg);
        } else {
            sb.append("未知的交易状态！");
        }

        // The formatted text goes to the log under the "stpay" tag, which differs from the tag
        // used for the raw values above.
        LogUtil.print(LogLevel.DEBUG, "stpay", sb.toString());
    }
}
