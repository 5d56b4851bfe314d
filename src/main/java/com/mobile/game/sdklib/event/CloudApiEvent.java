/*
 * Immutable event carrying one URL string, fixed at construction.
 */
package com.mobile.game.sdklib.event;

public class CloudApiEvent {
    private final String url;
    public CloudApiEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
