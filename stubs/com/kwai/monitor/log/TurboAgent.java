// Stand-in for the Kuaishou Turbo monitor SDK, which is not served: records each call.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {
    /** Every call, in order, as "name arg..." */
    public static final List<String> CALLS = new ArrayList<>();
    /** The config of the last init, null before. */
    public static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        CALLS.add("init " + turboConfig.appId + " " + turboConfig.appChannel + " " + turboConfig.appName);
    }

    public static void onAppActive() {
        CALLS.add("onAppActive");
    }

    public static void onGameCreateRole(String role) {
        CALLS.add("onGameCreateRole " + role);
    }

    public static void onRegister() {
        CALLS.add("onRegister");
    }

    public static void onOrderSubmit(double price) {
        CALLS.add("onOrderSubmit " + price);
    }

    public static void onPay(double price) {
        CALLS.add("onPay " + price);
    }

    public static void reportGameServer(ServerType type) {
        CALLS.add("reportGameServer " + type);
    }

    public static void onPageResume(Activity activity) {
        CALLS.add("onPageResume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        CALLS.add("onPagePause " + activity.getClass().getSimpleName());
    }
}
