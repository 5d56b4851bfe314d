package com.mobile.game.cloud.sdk;

public final class R {
    private R() {
        // 该类不允许实例化
    }
}
