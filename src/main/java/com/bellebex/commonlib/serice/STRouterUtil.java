/*
 * Holds the app's IRouter in one static slot; each setRouter call replaces the last.
 */
package com.bellebex.commonlib.serice;

public class STRouterUtil {
    private static IRouter router;

    public static void setRouter(IRouter r) {
        router = r;
    }
}
