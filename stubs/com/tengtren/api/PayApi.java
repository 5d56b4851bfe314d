// Stand-in for the Tengtren pay SDK (com.tengtren.api), not served.
// Billing stand-in: no order is ever paid; each toPay answers the listener CANCEL.
package com.tengtren.api;

import android.os.Handler;
import android.os.Looper;

import com.tengtren.api.dto.ReqParams;
import com.tengtren.api.dto.RespParams;
import com.tengtren.api.enums.PayStatus;
import com.tengtren.api.listener.PayResultListener;

public class PayApi {
    private static final PayApi INSTANCE = new PayApi();
    private PayResultListener listener;

    public static PayApi getInstance() {
        return INSTANCE;
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    /** The order is not paid: the listener hears CANCEL on the main thread. */
    public void toPay(ReqParams params) {
        final PayResultListener l = listener;
        if (l == null) return;
        final RespParams resp = new RespParams();
        resp.payStatus = PayStatus.CANCEL;
        resp.errorMsg = "not paid: " + params.orderNo + " (" + params.payChannel + ")";
        new Handler(Looper.getMainLooper()).post(() -> l.onPayResult(resp));
    }
}
