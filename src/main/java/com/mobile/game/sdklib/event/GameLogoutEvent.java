package com.mobile.game.sdklib.event;

/**
 * 登出结果
 */
public class GameLogoutEvent {
    // 暂无参数
    public GameLogoutEvent() {
    }
}
