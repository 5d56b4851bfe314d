// Stand-in for the OpenInstall SDK, which is not served: records each call.
package com.fm.openinstall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OpenInstall {
    /** Every call, in order, as "name arg..."; maps are written sorted by key. */
    public static final List<String> CALLS = new ArrayList<>();

    public static void preInit(Context context) {
        CALLS.add("preInit");
    }

    public static void init(Context context) {
        CALLS.add("init");
    }

    public static void reportRegister() {
        CALLS.add("reportRegister");
    }

    /**
     * Only records; the real SDK reports effect points to its service.
     */
    public static void reportEffectPoint(String pointId, long pointValue) {
        CALLS.add("effect " + pointId + " " + pointValue);
    }

    public static void reportEffectPoint(String pointId, long pointValue, Map<String, String> extra) {
        CALLS.add("effect " + pointId + " " + pointValue + " " + new TreeMap<>(extra));
    }
}
