// Stand-in for the ByteDance convert SDK's event reporter, which is not served: records each event.
package com.bytedance.ads.convert.event;

import java.util.ArrayList;
import java.util.List;

public class ConvertReportHelper {
    public static final ConvertReportHelper INSTANCE = new ConvertReportHelper();
    /** Every event, in order, as "name arg..." */
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * Events are only recorded here; the real helper reports them to its backend.
     */
    public void onLoginEvent(String userId, boolean success) {
        CALLS.add("login " + userId + " " + success);
    }

    public void onCreateGameRoleEvent(String roleId) {
        CALLS.add("createRole " + roleId);
    }

    public static void onEventRegister(String method, boolean success) {
        CALLS.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        CALLS.add("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
