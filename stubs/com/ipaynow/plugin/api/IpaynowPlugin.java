// Stand-in for iPayNow's plugin (com.ipaynow.plugin, billing, not served): every payment answers unpaid,
// "02" (the user cancelled), on the main thread.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();

    /** The loading text shown while an order is created. */
    public static class Loading {
        private String loadingMsg;

        public String getLoadingMsg() {
            return loadingMsg;
        }

        public void setLoadingMsg(String loadingMsg) {
            this.loadingMsg = loadingMsg;
        }
    }

    private final Loading defaultLoading = new Loading();
    private Loading customLoading;
    private Activity callResultActivity;
    private ReceivePayResult callResultReceiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        return this;
    }

    public Loading getDefaultLoading() {
        return defaultLoading;
    }

    public Loading getCustomLoading() {
        return customLoading;
    }

    public void setCustomLoading(Loading customLoading) {
        this.customLoading = customLoading;
    }

    public Activity getCallResultActivity() {
        return callResultActivity;
    }

    public void setCallResultActivity(Activity callResultActivity) {
        this.callResultActivity = callResultActivity;
    }

    public ReceivePayResult getCallResultReceiver() {
        return callResultReceiver;
    }

    public void setCallResultReceiver(ReceivePayResult callResultReceiver) {
        this.callResultReceiver = callResultReceiver;
    }

    public void pay(String orderInfo) {
        ReceivePayResult receiver = callResultReceiver;
        if (receiver != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    receiver.onIpaynowTransResult(new ResponseParams("02", null, "user cancelled")));
        }
    }
}
