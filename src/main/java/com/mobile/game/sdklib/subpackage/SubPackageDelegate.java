/*
 * Reads the sub-package channel that two channel-packaging libraries wrote into the APK during
 * preInit, and exposes it through getSubPackageChannel. The class needs no key and does no init or
 * event work, and isCanInit is always true. A channel is accepted only if it parses as an int, and
 * the first source takes precedence over the second.
 */
package com.mobile.game.sdklib.subpackage;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;

/**
 * SubPackageDelegate
 */
public class SubPackageDelegate extends IThirdSDKDelegate {
    public static final String TAG = "SubPackageDelegate";

    private String humeChannel;
    private String turboChannel;

    public SubPackageDelegate(Context context, String... args) {
        super(context, args);
    }

    @Override
    protected void formatParams(Context context, String... args) {
        //no need
    }

    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print(TAG + " start pre init......");
        // Each read is guarded separately, so a failure in one still lets the other run. A field
        // whose read fails stays null.
        try {
            humeChannel = HumeSDK.getChannel(context);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }

        try {
            turboChannel = TurboHelper.getChannel(context);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
        SDKLogPrinter.print(TAG + " pre init success humeChannel-->" + humeChannel + "  turboChannel-->" + turboChannel);
    }

    @Override
    public boolean isCanInit() {
        return true;
    }

    @Override
    public void init(Context context) {
        //no need
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        //no need
    }

    /**
     * Returns humeChannel if it is numeric, otherwise turboChannel if numeric, otherwise "". For
     * example, hume "abc" with turbo "1024" gives "1024". Before preInit both fields are null, so
     * the result is "".
     */
    public String getSubPackageChannel() {
        if (!TextUtils.isEmpty(checkIsInt(humeChannel))) {
            return humeChannel;
        } else {
            String turboChannelStr = checkIsInt(turboChannel);
            if (!TextUtils.isEmpty(turboChannelStr)) {
                return turboChannelStr;
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the channel unchanged when Integer.parseInt accepts it, and "" otherwise. Values
     * beyond int range, such as "99999999999", are also rejected.
     */
    private String checkIsInt(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            try {
                Integer.parseInt(channel);
            } catch (Exception e) {
                LogUtil.printExceptionInfo(e);
                channel = "";
            }
            return channel;
        }
        return "";
    }

}
