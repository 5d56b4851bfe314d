/*
 * Reuses PayResult to take resultStatus and result from the raw map, then scans the result text
 * once at construction; getResultStatus forwards to that PayResult.
 */
package com.mobile.game.sdklib.ali;

import java.util.Map;

/**
 * An Alipay authV2 result. Its result text is "key=value" pairs joined by '&', of which
 * result_code and auth_code are kept; with removeQuotes a value's surrounding quotes go.
 */
public class AuthResult {
    private final PayResult raw;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
        raw = new PayResult(rawResult);
        if (raw.getResult() == null) return;
        for (String pair : raw.getResult().split("&")) {
            int i = pair.indexOf('=');
            // Pieces with no '=' or an empty key are skipped. The split is at the first '=', so a
            // value may contain more '=' signs.
            if (i <= 0) continue;
            String value = pair.substring(i + 1);
            // Quotes go only when both ends have one: "abc" in quotes becomes abc, while a lone
            // leading quote stays.
            if (removeQuotes && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, i);
            // A later pair with the same key overwrites an earlier one; a key that never appears
            // leaves null.
            if (key.equals("result_code")) resultCode = value;
            else if (key.equals("auth_code")) authCode = value;
        }
    }

    public String getResultStatus() {
        return raw.getResultStatus();
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
