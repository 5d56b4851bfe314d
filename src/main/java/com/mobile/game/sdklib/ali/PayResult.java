/*
 * Copies three known entries from the raw map at construction, and nothing sets them afterwards.
 * memo has no getter and shows up only in toString.
 */
package com.mobile.game.sdklib.ali;

import java.util.Map;

/**
 * An Alipay payV2 result: resultStatus, result and memo; other keys are ignored, a null map
 * leaves all three null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) return;
        for (Map.Entry<String, String> e : rawResult.entrySet()) {
            switch (e.getKey()) {
                case "resultStatus": resultStatus = e.getValue(); break;
                case "memo": memo = e.getValue(); break;
                case "result": result = e.getValue(); break;
                default: break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Each value sits in braces and a null one prints as null, for example
        // resultStatus={1};memo={null};result={ok}.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
