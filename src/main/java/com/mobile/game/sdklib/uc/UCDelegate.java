/*
 * Connects GismSDK to the delegate framework. formatParams splits the first argument into an app
 * id, a channel and a name, and preInit configures GismSDK with them in debug mode. init reports
 * an app launch and marks the delegate as initialised. onEvent maps register, server-confirmed
 * payment and role-creation events to Gism events. isCanInit requires a non-empty appId other than
 * "0", and init checks it first.
 */
package com.mobile.game.sdklib.uc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.PayGismEvent;
import com.gism.sdk.event.RegisterGismEvent;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.util.Arrays;

public class UCDelegate extends IThirdSDKDelegate {

    public static final String TAG = "UCDelegate";

    /**
     * These stay null until formatParams parses a key with exactly three parts.
     */
    private String appId, appChannel, appName;

    public UCDelegate(Context context, String... args) {
        super(context, args);
    }

    @Override
    protected void formatParams(Context context, String... args) {
        if (args.length > 0) {
            SDKLogPrinter.print(TAG + " start formatParams......" + Arrays.toString(args));
            // Only the first argument is used, and it is trimmed first. An empty value or "0"
            // leaves all fields null, so isCanInit returns false.
            String appKey = args[0].trim();
            if (TextUtils.isEmpty(appKey) || TextUtils.equals(appKey, "0")) {
                return;
            }

            // String.split treats the separator as a regular expression. With separator ",", the
            // key "a,b,c" gives appId "a", channel "b" and name "c". The key "a,b," gives only two
            // parts, because trailing empty strings are dropped, so no field is set.
            String splitKey = findSplitKey(appKey);
            String[] keysArray = appKey.split(splitKey);
            if (keysArray.length == 3) {
                appId = keysArray[0];
                appChannel = keysArray[1];
                appName = keysArray[2];
            }

            SDKLogPrinter.print(TAG + " can init: " + isCanInit());
        }
    }

    @Override
    protected void preInit(Context context) {

        SDKLogPrinter.print(TAG + " preInit mAppId--> " + appId + "  channel--->" + appChannel + "  appName--->" + appName);
        // Debug mode is turned on every time, before the SDK is configured.
        GismSDK.debug();
        GismSDK.init(GismConfig.newBuilder((Application) context.getApplicationContext())
                .appID(appId)
                .appName(appName)
                .appChannel(appChannel)
                .build());
    }

    @Override
    public boolean isCanInit() {
        return !TextUtils.isEmpty(appId) && !TextUtils.equals(appId, "0");
    }

    @Override
    public void init(Context context) {
        if (!isCanInit()) return;

        SDKLogPrinter.print(TAG + " start init mAppId--> " + appId + "  channel--->" + appChannel + "  appName--->" + appName);

        GismSDK.onLaunchApp();

        // This flag is set only after onLaunchApp returns, and SDKManager dispatches events only
        // to delegates where it is true.
        isInitSuccess = true;
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));

        switch (event){

            case REGISTER:

                // args[0] is sent as the userId. With no arguments, nothing is reported.
                if (args.length <= 0) {
                    break;
                }

                GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                        .isRegisterSuccess(true)
                        .registerType("mobile")
                        .putKeyValue("userId", args[0])
                        .build());
                break;

            case PAY_FINISH_BY_SERVER:

                // 参数: 支付渠道名, 金额, 订单号, 商品id, 商品名
                if (args.length != 5) {
                    // Exactly five arguments are required. Any other count skips the event, and
                    // only the first three are read below.
                    break;
                }

                String payChannelName = args[0];
                String money = args[1];
                String orderId = args[2];
                // money must be a number for Float.parseFloat; for example, "6.00" becomes 6.0f.
                // Any other text throws NumberFormatException, which is not caught here.
                GismSDK.onEvent(GismEventBuilder.onPayEvent()
                        .isPaySuccess(true)
                        .payAmount(Float.parseFloat(money))
                        .payChannelName(payChannelName)
                        .putKeyValue("orderId", orderId)
                        .build());
                break;

            case CREATE_ROLE:
                if (args.length <= 0) {
                    break;
                }
                // The role event carries none of the arguments; they only need to be non-empty for
                // the event to be sent.
                GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
                break;

            default:
                break;
        }
    }
}
