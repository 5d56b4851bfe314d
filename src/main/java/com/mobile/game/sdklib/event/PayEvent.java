/*
 * All three values are fixed at construction and only read afterwards. Subscribers tell senders
 * apart by payChannel.
 */
package com.mobile.game.sdklib.event;

/**
 * A pay result posted on EventBus. payChannel: 1 Alipay, 2 iPayNow (WeChat through iPayNow).
 */
public class PayEvent {
    private final int payChannel;
    private final boolean payResult;
    private final String payMessage;

    public PayEvent(int payChannel, boolean payResult, String payMessage) {
        this.payChannel = payChannel;
        this.payResult = payResult;
        this.payMessage = payMessage;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public boolean isPayResult() {
        return payResult;
    }

    public String getPayMessage() {
        return payMessage;
    }
}
