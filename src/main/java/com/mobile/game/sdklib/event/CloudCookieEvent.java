/*
 * Immutable event carrying one cookie string, set once at construction.
 */
package com.mobile.game.sdklib.event;

public class CloudCookieEvent {
    private final String cookie;

    public CloudCookieEvent(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }
}
