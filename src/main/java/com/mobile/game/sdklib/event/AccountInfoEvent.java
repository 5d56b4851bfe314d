/*
 * Immutable event carrying account data as one JSON string, fixed at construction.
 */
package com.mobile.game.sdklib.event;

/**
 * 帐号数据
 */
public class AccountInfoEvent {
    private final String accountJson;

    public AccountInfoEvent(String json) {
        this.accountJson = json;
    }

    public String getAccountJson() {
        return accountJson;
    }
}
