/*
 * PyzSDK.onResult treats every code except CODE_PAY_SUCCESS as a failure.
 */
package com.dordavia.sdk;

/**
 * Result codes handed to PyzSDK.onResult.
 */
public class SDKCode {
    public static final int CODE_PAY_SUCCESS = 10;
    public static final int CODE_PAY_FAIL = 11;
}
