/*
 * formatParams takes the key from the first constructor argument. isCanInit and init decide
 * whether the delegate counts as set up. onEvent turns six account and pay events into
 * LogReporter.report lines and ignores every other event.
 */
package com.mobile.game.sdklib.datalink;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.LogReporter;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.util.Arrays;

/**
 * DataLink: configured by one key ("" or "0" means none); reports the account and pay events
 * with their arguments under that key.
 */
public class DataLinkDelegate extends IThirdSDKDelegate {
    public static final String TAG = "DataLinkDelegate";

    private String appKey;

    public DataLinkDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void formatParams(Context context, String... params) {
        if (params.length > 0 && params[0] != null) {
            // Trimmed, so " 0 " counts as the "0" no-key value. A missing or null first argument
            // leaves appKey null, which isCanInit also rejects.
            appKey = params[0].trim();
        }
    }

    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print(TAG + " preInit appKey--> " + appKey);
    }

    @Override
    public boolean isCanInit() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.equals(appKey, "0");
    }

    @Override
    public void init(Context context) {
        // isInitSuccess is set once and never cleared here, so repeated init calls change nothing.
        if (isCanInit() && !isInitSuccess) {
            isInitSuccess = true;
        }
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        switch (event) {
            case LOGIN:
            case REGISTER:
            case PAY:
            case PAY_FINISH:
            case PAY_FINISH_BY_SERVER:
            case LOGOUT:
                // For example, key abc with args ["u1", "6"] gives "key=abc args=[u1, 6]".
                LogReporter.report(TAG, event, "key=" + appKey + " args=" + Arrays.toString(args));
                break;
            default:
                break;
        }
    }
}
