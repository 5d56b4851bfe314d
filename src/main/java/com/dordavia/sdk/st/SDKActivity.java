/*
 * Turns the two providers' result objects into PyzSDK.onResult calls. Each handler builds a log
 * text from the result's fields and picks the code with a provider-specific success test. The
 * class keeps no state.
 */
package com.dordavia.sdk.st;

import android.util.Log;

import com.dordavia.sdk.PyzSDK;
import com.dordavia.sdk.SDKCode;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.tengtren.api.dto.RespParams;
import com.tengtren.api.enums.PayStatus;
import com.tengtren.api.listener.PayResultListener;

/**
 * Hears the Tengtren and iPayNow pay results and hands them to PyzSDK.onResult: paid is
 * CODE_PAY_SUCCESS, anything else CODE_PAY_FAIL.
 */
public class SDKActivity implements PayResultListener, ReceivePayResult {
    private static final String TAG = "PyzSDK";

    @Override
    public void onPayResult(RespParams respParams) {
        // Fields are joined with commas and a null field prints as null; the same text is logged
        // and passed on as msg.
        String msg = "tengtren " + respParams.payStatus + "," + respParams.errorCode + "," + respParams.errorMsg;
        Log.d(TAG, msg);
        PyzSDK.getInstance().onResult(respParams.payStatus == PayStatus.SUCCESS
                ? SDKCode.CODE_PAY_SUCCESS : SDKCode.CODE_PAY_FAIL, msg);
    }

    @Override
    public void onIpaynowTransResult(ResponseParams result) {
        String msg = "nowpay " + result.respCode + "," + result.errorCode + "," + result.respMsg;
        Log.d(TAG, msg);
        // The constant comes first in equals, so a null respCode counts as failure instead of
        // throwing.
        PyzSDK.getInstance().onResult("00".equals(result.respCode)
                ? SDKCode.CODE_PAY_SUCCESS : SDKCode.CODE_PAY_FAIL, msg);
    }
}
