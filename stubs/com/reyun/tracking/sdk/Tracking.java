// Stand-in for the Reyun tracking SDK, which is not served: records each call.
package com.reyun.tracking.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
    /** Every call, in order, as "name arg..." */
    public static final List<String> CALLS = new ArrayList<>();

    public static void setDebugMode(boolean debug) {
        CALLS.add("setDebugMode " + debug);
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        CALLS.add("init " + parameters.appKey + " " + parameters.channelId + " " + parameters.oaid);
    }

    public static void setRegisterWithAccountID(String accountId) {
        CALLS.add("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        CALLS.add("login " + accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        CALLS.add("order " + orderId + " " + currency + " " + amount);
    }

    public static void setPayment(String transactionId, String paymentType, String currency, float amount) {
        CALLS.add("payment " + transactionId + " " + paymentType + " " + currency + " " + amount);
    }
}
