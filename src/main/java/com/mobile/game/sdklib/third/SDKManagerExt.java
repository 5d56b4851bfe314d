/*
 * Queries the shared delegate registry. findKeysByFilter collects, in registration order, the keys
 * whose delegate passes an IDelegateFilter. isFilterKeysImport reports whether any of those keys
 * is also in a given list of names.
 */
package com.mobile.game.sdklib.third;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class SDKManagerExt {

    /**
     * These names are matched by exact equality, so a delegate keyed by its full class name
     * matches only if that full name is listed.
     */
    private static final String[] DEFAULT_NEED_CHECK_KEYS = {
            "ByteDanceDelegate",
            "UmengDelegate",
            "UCDelegate",
            "KuaiShouDelegate",
            "DMPDelegate",
            "BaiDuDelegate"};

    public static List<String> findKeysByFilter(IDelegateFilter delegateFilter) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, IThirdSDKDelegate> entry : SDKManager.SDK_DELEGATE_MAP.entrySet()) {
            if (delegateFilter.doFilter(entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    public static boolean isFilterKeysImport(IDelegateFilter delegateFilter) {
        return isFilterKeysImport(delegateFilter, DEFAULT_NEED_CHECK_KEYS);
    }

    public static boolean isFilterKeysImport(final IDelegateFilter delegateFilter, String... keys) {
        // An empty key list returns false without scanning the registry.
        if (keys.length == 0) {
            return false;
        }

        List<String> filterKeys = findKeysByFilter(delegateFilter);
        if (filterKeys.isEmpty()) {
            return false;
        }

        // retainAll keeps only the filtered keys that also appear in keys. For example, a filtered
        // list [A, B] with keys {B, C} leaves [B], so the result is true.
        filterKeys.retainAll(Arrays.asList(keys));

        return filterKeys.size() > 0;
    }
}
