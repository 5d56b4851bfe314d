/*
 * Adds no fields or logic; both constructor arguments pass unchanged to the parent.
 */
package com.dordavia.sdk.st.ali;

import java.util.Map;

/**
 * An Alipay authV2 result, read as the sdklib one reads it.
 */
public class AuthResult extends com.mobile.game.sdklib.ali.AuthResult {
    public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
        super(rawResult, removeQuotes);
    }
}
