/*
 * Sets up Tencent Bugly crash reporting and forwards a few control events to it. formatParams
 * takes the app id from the first parameter and an optional app version from the second. init
 * builds a CrashReport.UserStrategy from them and starts crash reporting once, recording success
 * in the inherited isInitSuccess. onEvent ignores every event until then.
 */
package com.mobile.game.sdklib.bugly;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;

/**
 * bugly异常收集
 */
public class BuglyDelegate extends IThirdSDKDelegate {

    private String version;
    private String appId;
    public static final String TAG = "BuglyDelegate";

    public BuglyDelegate(Context mContext, String... params) {
        super(mContext, params);
    }

    @Override
    protected void formatParams(Context mContext, String... params) {
        SDKLogPrinter.print("BuglyDelegate start formatParams......" + Arrays.toString(params));
        if (params.length > 0) {
            // An empty id makes isCanInit false, so init does nothing.
            appId = params[0].trim();
        }
        if (params.length > 1) {
            version = params[1].trim();
        }
    }

    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print("BuglyDelegate start preInit appId:" + appId + '\t' + "version:" + version);
    }

    @Override
    public boolean isCanInit() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public void init(Context context) {
        if (!isCanInit() || isInitSuccess) {
            return;
        }

        LogUtil.print(LogLevel.DEBUG, TAG, "bugly init " + appId);
        CrashReport.UserStrategy mUserStrategy = new CrashReport.UserStrategy(context);
        mUserStrategy.setAppPackageName(context.getPackageName());
        // Without a configured version, no version is set on the strategy.
        if (!TextUtils.isEmpty(version)) {
            mUserStrategy.setAppVersion(version);
        }
        CrashReport.initCrashReport(context, appId, false, mUserStrategy);
        isInitSuccess = true;
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        SDKLogPrinter.print("BuglyDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
        switch (event) {
            case BUGLY_TEST_CRASH:
                // Triggers a test Java crash through Bugly so that crash reporting can be checked
                // end to end.
                CrashReport.testJavaCrash();
                break;
            case BUGLY_SET_CHANNEL:
            // Both events share one path. args[0] sets the channel and args[1], when present,
            // overrides the app version; with no args nothing changes.
            case BUGLY_SET_DATA:
                if (args.length > 0) {
                    CrashReport.setAppChannel(context, args[0]);
                }
                if (args.length > 1) {
                    CrashReport.setAppVersion(context, args[1]);
                }
                break;
            // Expects a key in args[0] and its value in args[1], which Bugly stores as custom user
            // data for crash reports.
            case SET_CUSTOME_DATA:
                CrashReport.putUserData(context, args[0], args[1]);
                break;
            default:
                break;
        }
    }
}
