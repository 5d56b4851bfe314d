package com.mobile.game.cloud.sdk;

public final class CloudApiReplay {

    private CloudApiReplay() {
    }

    /**
     * Returns the value only when it is non-null and non-empty, otherwise null.
     */
    public static String nonEmpty(String value) {
        // A string of spaces is not empty here and is returned unchanged.
        return value == null || value.isEmpty() ? null : value;
    }
}
