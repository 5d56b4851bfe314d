/*
 * The user id is state shared across events. LOGIN or REGISTER sets it from the first argument,
 * LOGOUT clears it, and report stamps it with the key on every line it hands to LogReporter.
 */
package com.mobile.game.sdklib.dmp;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.LogReporter;

/**
 * DMP user data: configured by one key ("" or "0" means none). Keeps the user seen on login or
 * register and reports the user's events (register, role, pay) with it.
 */
public class DMPDelegate extends IThirdSDKDelegate {
    public static final String TAG = "DMPDelegate";

    private String dmpKey;
    private String userId;

    public DMPDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void formatParams(Context context, String... params) {
        // A missing or null first argument gives a null key, which isCanInit rejects just like ""
        // and "0".
        dmpKey = params.length > 0 && params[0] != null ? params[0].trim() : null;
    }

    @Override
    protected void preInit(Context context) {
    }

    @Override
    public boolean isCanInit() {
        return !TextUtils.isEmpty(dmpKey) && !TextUtils.equals(dmpKey, "0");
    }

    @Override
    public void init(Context context) {
        // Once true it stays true; otherwise it takes the answer of isCanInit.
        isInitSuccess = isInitSuccess || isCanInit();
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        switch (event) {
            case LOGIN:
            case REGISTER:
                if (args.length > 0) {
                    // With no arguments, the previous user is kept.
                    userId = args[0];
                }
                if (event == SDKEvent.REGISTER) {
                    // LOGIN only records the user; REGISTER also reports, with no extra data.
                    report(event, "");
                }
                break;
            case CREATE_ROLE:
                report(event, args.length > 0 ? args[0] : "");
                break;
            case PAY_FINISH_BY_SERVER:
                // paySource, money, orderId, goodsId, goodsName
                if (args.length == 5) {
                    // Any other argument count is dropped silently. With ["ali", "6.00", "o1",
                    // "g1", "Gem"] and user u1, the line is "key=K user=u1 money=6.00 order=o1".
                    report(event, "money=" + args[1] + " order=" + args[2]);
                }
                break;
            case LOGOUT:
                // Later reports print user=null until the next LOGIN or REGISTER.
                userId = null;
                break;
            default:
                break;
        }
    }

    private void report(SDKEvent event, String data) {
        LogReporter.report(TAG, event, "key=" + dmpKey + " user=" + userId + " " + data);
    }
}
