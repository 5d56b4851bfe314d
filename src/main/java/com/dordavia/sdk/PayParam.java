/*
 * A mutable holder with two public strings and no checks; both start null.
 */
package com.dordavia.sdk;

/**
 * A pay order for SDKMain.pay: productId is the numeric PayPlatformType value, productName the
 * URL-encoded order payload.
 */
public class PayParam {
    public String productId;
    public String productName;
}
