/*
 * Each channel has a fixed number, and that number, not ordinal(), is what crosses over. Constants
 * may be reordered, but their numbers must stay.
 */
package com.dordavia.sdk.st;

/**
 * The pay channels SDKMain.pay switches on; value() is the number PayParam.productId carries.
 */
public enum PayPlatformType {
    ALIPAY(1),
    WECHAT(2),
    WECHAT_MINI_WFT(3),
    WECHAT_NOW_PAY_WAP(4),
    WECHAT_MINI_PROGRAM(5),
    ALIPAY_NOW_PAY(6),
    WECHAT_TENGTREN_PAY(7),
    ALIPAY_TENGTREN_PAY(8);

    private final int value;

    PayPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
