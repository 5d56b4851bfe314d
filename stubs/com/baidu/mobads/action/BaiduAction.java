// Stand-in for the Baidu action (conversion tracking) SDK, which is not served: records each call.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaiduAction {
    /** Every call, in order, as "name arg..." */
    public static final List<String> CALLS = new ArrayList<>();

    public static void setPrintLog(boolean print) {
        CALLS.add("setPrintLog " + print);
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        CALLS.add("init " + userActionSetId + " " + appSecretKey);
    }

    public static void setActivateInterval(Context context, int days) {
        CALLS.add("setActivateInterval " + days);
    }

    public static void setPrivacyStatus(int status) {
        CALLS.add("setPrivacyStatus " + status);
    }

    /**
     * Only records the type; the real SDK reports the action to its server.
     */
    public static void logAction(String type) {
        CALLS.add("logAction " + type);
    }

    public static void logAction(String type, JSONObject params) {
        CALLS.add("logAction " + type + " " + params);
    }
}
