/*
 * Adds nothing to the parent; the raw map goes straight to its constructor.
 */
package com.dordavia.sdk.st.ali;

import java.util.Map;

/**
 * An Alipay payV2 result, read as the sdklib one reads it.
 */
public class PayResult extends com.mobile.game.sdklib.ali.PayResult {
    public PayResult(Map<String, String> rawResult) {
        super(rawResult);
    }
}
