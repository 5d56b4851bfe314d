// Stand-in for the iPayNow pay plugin (com.ipaynow.plugin), which Maven Central does not serve.
// Billing stand-in: no order is ever paid; each pay(...) answers the receiver "02" (not paid).
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private Context context;
    private ReceivePayResult callResultReceiver;
    private Activity callResultActivity;
    private IpaynowLoading customLoading;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        this.context = context;
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading();
    }

    public IpaynowLoading getCustomLoading() {
        return customLoading;
    }

    public void setCustomLoading(IpaynowLoading loading) {
        customLoading = loading;
    }

    public Activity getCallResultActivity() {
        return callResultActivity;
    }

    public void setCallResultActivity(Activity activity) {
        callResultActivity = activity;
    }

    public ReceivePayResult getCallResultReceiver() {
        return callResultReceiver;
    }

    public void setCallResultReceiver(ReceivePayResult receiver) {
        callResultReceiver = receiver;
    }

    /** The order is not paid: the receiver set at this call hears "02" on the main thread. */
    public void pay(String orderInfo) {
        final ReceivePayResult receiver = callResultReceiver;
        if (receiver == null) return;
        final ResponseParams result = new ResponseParams();
        result.respCode = "02";
        result.respMsg = "not paid: " + orderInfo;
        new Handler(Looper.getMainLooper()).post(() -> receiver.onIpaynowTransResult(result));
    }
}
