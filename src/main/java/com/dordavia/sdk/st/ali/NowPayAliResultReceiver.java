/*
 * Sends the iPayNow Alipay result through PyzSDK's result path instead of posting it itself.
 */
package com.dordavia.sdk.st.ali;

import com.dordavia.sdk.PyzSDK;
import com.dordavia.sdk.SDKCode;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

/**
 * The Alipay-through-iPayNow result, handed to PyzSDK.onResult; "00" is paid.
 */
public class NowPayAliResultReceiver implements ReceivePayResult {
    @Override
    public void onIpaynowTransResult(ResponseParams result) {
        // A null respCode counts as failure. respCode 00 with respMsg ok gives the message "alipay
        // now 00,ok".
        PyzSDK.getInstance().onResult("00".equals(result.respCode) ? SDKCode.CODE_PAY_SUCCESS
                : SDKCode.CODE_PAY_FAIL, "alipay now " + result.respCode + "," + result.respMsg);
    }
}
