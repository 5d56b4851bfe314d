/*
 * Connects game events to ByteDance's BDConvert attribution SDK and mirrors each reported event to
 * a remote log. formatParams reads the app id, channel and app name from one delimited string.
 * init starts BDConvert on the Application, using a config that gets the OAID from OaidHelper.
 * onEvent turns login, register, role, payment and logout events into ConvertReportHelper calls.
 * userId and payMoney carry values between events: PAY saves the amount that PAY_FINISH later
 * reports, and LOGIN or CREATE_ROLE set the id that doLogReport writes into each log line.
 */
package com.mobile.game.sdklib.bytedance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.LogReporter;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.mobile.game.sdklib.utils.SDKSupportHelper;
import com.bellebex.commonlib.utils.LogUtil;

import java.util.Arrays;

public class ByteDanceDelegate extends IThirdSDKDelegate {

    private String channel;
    private String appName;
    private String appId;
    /**
     * Stays empty until a LOGIN or CREATE_ROLE event supplies an id. doLogReport writes it into
     * both the Udid and UserID fields.
     */
    private String userId = "";
    /**
     * Set by PAY and read by PAY_FINISH. An empty value makes PAY_FINISH do nothing.
     */
    private String payMoney;

    public ByteDanceDelegate(Context mContext, String... params) {
        super(mContext, params);
    }

    public static final String TAG = "ByteDanceDelegate";

    @Override
    protected void formatParams(Context mContext, String... params) {
        if (params.length <= 0) {
            return;
        }
        SDKLogPrinter.print("ByteDanceDelegate start formatParams......" + Arrays.toString(params));

        String tempStr = params[0].trim();
        if (!TextUtils.isEmpty(tempStr) && !TextUtils.equals(tempStr, "0")) {
            String splitKey = findSplitKey(tempStr);
            String[] mParamArray = tempStr.split(splitKey);
            // Exactly three parts are required. Any other count leaves all three fields unset, so
            // isCanInit stays false.
            if (mParamArray.length == 3) {
                appId = mParamArray[0];
                channel = mParamArray[1];
                appName = mParamArray[2];
            }
            SDKLogPrinter.print("ByteDanceDelegate can init: " + isCanInit());
        }
    }

    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print("ByteDanceDelegate preInit mAppId--> " + appId + "  channel--->" + channel + "  appName--->" + appName);
    }

    @Override
    public boolean isCanInit() {
        return !TextUtils.isEmpty(appId) && !TextUtils.equals(appId, "0");
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print("Convert ByteDanceDelegate start init......" + isCanInit() + "  context---->" + context);
        if (!isCanInit() || isInitSuccess) {
            return;
        }

        doByteDanceInit(context);
    }

    private void doByteDanceInit(Context context) {
        SDKLogPrinter.print("Convert ByteDanceDelegate init params mAppId--->" + appId + " mChannel---> " + channel + "  context--->" + context);

        // BDConvert is given an Application. An Activity supplies it through getApplication;
        // otherwise the application context is used only if it is an Application.
        if (context instanceof Activity) {
            Activity mActivity = (Activity) context;
            BDConvert.INSTANCE.init(mActivity.getApplication(), getBDConvertConfig());
            SDKLogPrinter.print("Convert ByteDanceDelegate init context is Activity " + mActivity.hashCode());
        } else {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                BDConvert.INSTANCE.init((Application) appContext, getBDConvertConfig());
            }
            SDKLogPrinter.print("Convert ByteDanceDelegate init context is not Activity ");
        }

        // The INIT event is sent to the remote log with empty data once setup has run.
        doLogReport(SDKEvent.INIT, "");
        isInitSuccess = true;
        SDKLogPrinter.print("Convert ByteDanceDelegate init success, sdk version--->" );
    }

    private BDConvertConfig getBDConvertConfig() {
        BDConvertConfig mConfig = new BDConvertConfig();
        mConfig.setAutoSendLaunchEvent(true);
        mConfig.setEnableLog(false);
        mConfig.setPlaySessionEnable(true);
        mConfig.setEnableOAID(true);
        // The lambda calls OaidHelper.getOAID() each time the SDK invokes the callback, so the
        // OAID is not captured once here.
        mConfig.setCustomOaidCallback(() -> OaidHelper.getOAID());
        return mConfig;
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        switch (event) {
            case LOGIN:
                if (args.length == 0) {
                    break;
                }

                // A login without an id is ignored. The id is kept for later log lines and passed
                // to the SDK's login event.
                userId = args[0];

                ConvertReportHelper.INSTANCE.onLoginEvent(userId, true);

                doLogReport(event, Arrays.toString(args));
                break;
            case REGISTER:
                SDKLogPrinter.print("ByteDanceDelegate onEvent " + event + "  args--->" + Arrays.toString(args));

                // Registration is reported with the fixed method name "default" and no user id.
                ConvertReportHelper.onEventRegister("default", true);

                doLogReport(event, Arrays.toString(args));
                break;
            case PAY:
                payMoney = "";
                if (args.length <= 0) {
                    break;
                }

                payMoney = args[0];
                SDKLogPrinter.print("ByteDanceDelegate onEvent " + event + "  payMoney = " + payMoney + "  args--->" + Arrays.toString(args));

                doLogReport(event, Arrays.toString(args));
                break;
            case PAY_FINISH:
                // Requires both a payment source in args[0] and an amount saved by an earlier PAY.
                if (args.length <= 0 || TextUtils.isEmpty(payMoney)) {
                    break;
                }

                String paySource = args[0];
                SDKLogPrinter.print("ByteDanceDelegate onEvent " + event + "  payMoney = " + payMoney + "  paySource = " + paySource + "  args--->" + Arrays.toString(args));

                onPayResult(event, paySource, payMoney);
                break;
            case PAY_FINISH_BY_SERVER:
                if (args.length != 5) {
                    break;
                }

                // Server-confirmed payments need exactly five args. The source comes from args[0]
                // and the amount from args[1], independent of payMoney.
                paySource = args[0];
                String serverPayMoney = args[1];

                SDKLogPrinter.print("ByteDanceDelegate onEvent " + event + "  args--->" + Arrays.toString(args));

                onPayResult(event, paySource, serverPayMoney);
                break;
            case LOGOUT:
                SDKLogPrinter.print("ByteDanceDelegate onEvent " + event + "  args--->" + Arrays.toString(args));

                doLogReport(event, Arrays.toString(args));
                break;
            case CREATE_ROLE:
                if (args.length <= 0) {
                    break;
                }

                userId = args[0];
                SDKLogPrinter.print("ByteDanceDelegate onEvent " + event + "  args--->" + Arrays.toString(args));

                ConvertReportHelper.INSTANCE.onCreateGameRoleEvent(userId);

                doLogReport(event, Arrays.toString(args));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityLifeCycleEvent(Activity activity, Lifecycle.Event event, Object... params) {
        super.onActivityLifeCycleEvent(activity, event, params);
    }

    /**
     * Shared by all instances. Its current value appears in the BOAID field of every remote log
     * line.
     */
    public static String BYTEDANCE_OAID = "";

    /**
     * 支付回调
     */
    private void onPayResult(SDKEvent event, String paySource, String payMoney) {
        try {
            // Reports a purchase of one item with fixed item labels and the ¥ symbol. The amount
            // is passed unscaled, so "30" becomes 30.
            ConvertReportHelper.onEventPurchase("元宝",
                    "元宝",
                    "001",
                    1,
                    paySource,
                    "¥",
                    true,
                    Integer.parseInt(payMoney));

            doLogReport(event, payMoney);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            doLogReport(event, e.getMessage());
        }
    }

    private void doLogReport(SDKEvent event, String data) {
        // Builds one line such as "EVENT->LOGIN~~ DATA->[u1]~~ BRAND->..." with device build
        // fields, userId twice and both OAID values.
        StringBuilder stringBuilder = new StringBuilder("EVENT->").append(event)
                .append("~~ DATA->").append(data)
                .append("~~ BRAND->").append(Build.BRAND)
                .append("~~ MODEL->").append(Build.MODEL)
                .append("~~ DEVICE->").append(Build.DEVICE)
                .append("~~ VERSION->").append(Build.VERSION.RELEASE)
                .append("~~ Udid->").append(userId)
                .append("~~ UserID->").append(userId)
                .append("~~ BOAID->").append(BYTEDANCE_OAID)
                .append("~~ OAID->").append(OaidHelper.getOAID());

        // The line is sent only when SDKSupportHelper reports OkHttp as enabled; otherwise it is
        // dropped.
        if (SDKSupportHelper.isOkHttpEnable()) {
            LogReporter.report(TAG, event, stringBuilder.toString());
        }
    }
}
