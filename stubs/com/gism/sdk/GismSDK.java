// Stand-in for the UC Gism SDK, which is not served: records each call.
package com.gism.sdk;

import com.gism.sdk.event.GismEvent;

import java.util.ArrayList;
import java.util.List;

public class GismSDK {
    /** Every call, in order, as "name arg..." */
    public static final List<String> CALLS = new ArrayList<>();

    public static void debug() {
        CALLS.add("debug");
    }

    public static void init(GismConfig config) {
        CALLS.add("init " + config.appID + " " + config.appChannel + " " + config.appName);
    }

    public static void onLaunchApp() {
        CALLS.add("onLaunchApp");
    }

    public static void onEvent(GismEvent event) {
        CALLS.add("onEvent " + event.name + " " + event.values);
    }
}
