/*
 * Immutable event requesting a game start, carrying one long spaceInfoId fixed at construction.
 */
package com.mobile.game.sdklib.event;

/**
 * 触发启动游戏
 */
public class CloudStartGameEvent {
    private final long spaceInfoId;

    public CloudStartGameEvent(long spaceInfoId) {
        this.spaceInfoId = spaceInfoId;
    }

    public long getSpaceInfoId() {
        return spaceInfoId;
    }
}
