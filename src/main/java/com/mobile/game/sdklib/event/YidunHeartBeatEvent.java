/*
 * Carries two fixed values to subscribers. The byte array is kept and returned as passed, not
 * copied, so changes to it by either side show through.
 */
package com.mobile.game.sdklib.event;

/**
 * A YiDun heartbeat posted on EventBus: the device id and the heartbeat data.
 */
public class YidunHeartBeatEvent {
    private final String info;
    private final byte[] cryptInfo;

    public YidunHeartBeatEvent(String info, byte[] cryptInfo) {
        this.info = info;
        this.cryptInfo = cryptInfo;
    }

    public String getInfo() {
        return info;
    }

    public byte[] getCryptInfo() {
        return cryptInfo;
    }
}
