/*
 * An immutable holder: the three strings are stored as given, null included, and only read
 * afterwards through the getters.
 */
package com.mobile.game.sdklib.event;

/**
 * A YiDun token posted on EventBus for the game.
 */
public class YidunTokenEvent {
    private final String businessId;
    private final String productId;
    private final String token;

    public YidunTokenEvent(String businessId, String productId, String token) {
        this.businessId = businessId;
        this.productId = productId;
        this.token = token;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }
}
