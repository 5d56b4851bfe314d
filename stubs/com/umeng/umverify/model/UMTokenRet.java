// Stand-in for UMVerify's token result (one-key sign-in service, not served): parsed from the JSON the
// helper reports.
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {
    private final String code;
    private final String token;

    private UMTokenRet(String code, String token) {
        this.code = code;
        this.token = token;
    }

    public static UMTokenRet fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new UMTokenRet(o.optString("code", null), o.optString("token", null));
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
