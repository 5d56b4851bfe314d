/*
 * Immutable event carrying cloud configuration data as one string, fixed at construction.
 */
package com.mobile.game.sdklib.event;

/**
 * 云游配置数据
 */
public class CloudConfigEvent {
    private final String data;

    public CloudConfigEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
