/*
 * Adapts the OpenInstall attribution SDK to the shared third-party delegate contract. formatParams
 * takes the app key from the first argument, preInit and init hand the context to OpenInstall, and
 * onEvent turns game events into OpenInstall register and effect-point reports. The user id from
 * the latest login or role creation is kept in a field and reused by payment-finish reports and by
 * every diagnostic log line. init does nothing until formatParams has stored a usable key.
 */
package com.mobile.game.sdklib.openinstall;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fm.openinstall.OpenInstall;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.LogReporter;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.mobile.game.sdklib.utils.SDKSupportHelper;
import com.bellebex.commonlib.utils.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * OpenInstallDelegate
 */
public class OpenInstallDelegate extends IThirdSDKDelegate {
    public static final String TAG = "OpenInstallDelegate";


    /*
     * com.fm.openinstall.OpenInstall.preInit(context) 预初始化
     * com.fm.openinstall.OpenInstall.init(context) 初始化
     */

    private String appKey;
    /**
     * Holds the amount from the most recent PAY event. It is only written here and is not read by
     * any other case.
     */
    private String payMoney;
    /**
     * Starts empty, so reports sent before any login or role creation carry an empty user id.
     */
    private String userId = "";

    public OpenInstallDelegate(Context context, String... args) {
        super(context, args);
    }


    @Override
    protected void formatParams(Context context, String... args) {
        // Only args[0] is read. With no args, appKey stays null and isCanInit stays false.
        if (args.length != 0) {
            SDKLogPrinter.print(TAG + " start formatParams......" + Arrays.toString(args));
            final String openInstallKEY = args[0].trim();
            // A key of "0" counts as unset. For example, args {" 0 "} trims to "0" and leaves
            // appKey null.
            if (!TextUtils.isEmpty(openInstallKEY) && !TextUtils.equals(openInstallKEY, "0")) {
                appKey = openInstallKEY;
                SDKLogPrinter.print(TAG + " can init: " + isCanInit());
            }
        }
    }


    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print(TAG + " preInit start......" + isCanInit() + "  context---->" + context);
        // Runs whether or not a key was stored. The key check only gates init.
        OpenInstall.preInit(context);
    }


    @Override
    public boolean isCanInit() {
        // True only after formatParams has stored a non-empty key other than "0".
        return !TextUtils.isEmpty(appKey) &&
                !TextUtils.equals(appKey, "0");
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print("Convert " + TAG + " start init......" + isCanInit() + "  context---->" + context);
        // The isInitSuccess guard turns repeat calls into no-ops. The flag is set without reading
        // any result from OpenInstall.init.
        if (isCanInit() && !isInitSuccess) {
            OpenInstall.init(context);
            isInitSuccess = true;
        }
    }


    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        // Filled only by the PAY and payment-finish cases. Every other case leaves it empty.
        Map<String, String> map = new HashMap<>();
        // No init state is checked here, so each case calls OpenInstall directly.
        switch (event) {
            case REGISTER:
                //注册完成调用
                OpenInstall.reportRegister();
                SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
                doLogReport(event, Arrays.toString(args));
                break;
            case LOGIN:
                SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
                if (args.length == 0) {
                    return;
                }
                // userId is kept so that later doLogReport calls carry the most recent user seen
                // on login or role creation.
                userId = args[0];
                OpenInstall.reportEffectPoint("login", 1L);
                doLogReport(event, Arrays.toString(args));
                break;
            case CREATE_ROLE:
                SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
                // Role creation updates userId and reports an effect point but sends no diagnostic
                // log.
                if (args.length == 0) return;
                userId = args[0];
                OpenInstall.reportEffectPoint("CreateRole", 1L);
                break;
            case PAY:
                // Cleared first so that a PAY with no args does not keep the previous amount.
                payMoney = "";
                if (args.length == 0) return;
                payMoney = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + "  payMoney = " + payMoney + "  args--->" + Arrays.toString(args));
                map.put("money", payMoney);
                // A non-integer amount such as "6.5" fails parseInt and is reported with value 0,
                // while the map still carries "6.5" as money.
                int intValue = 0;
                try {
                    intValue = Integer.parseInt(payMoney);
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                OpenInstall.reportEffectPoint("StartPay", intValue, map);

                doLogReport(event, Arrays.toString(args));
                break;
            case PAY_FINISH:
            case PAY_FINISH_BY_SERVER:
                SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
                // Exactly five args are required. Only the first two are read: pay source and
                // amount; the user id is the one kept from login or role creation.
                if (args.length != 5) {
                    return;
                }
                String paySource = args[0];
                String money = args[1];
                //支付回调：支付渠道、充值金额、用户ID
                map.put("paySource", paySource);
                map.put("money", money);
                // Empty if no login or role creation has happened yet.
                map.put("userId", userId);
                int intFinish = 0;
                try {
                    // Same parse rule as PAY: an amount that is not an int is reported as 0.
                    intFinish = Integer.parseInt(money);
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                OpenInstall.reportEffectPoint("FinishPay", intFinish, map);
                doLogReport(event, Arrays.toString(args));
                break;
            // Logout only sends the diagnostic log and makes no OpenInstall call.
            case LOGOUT:
                SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
                doLogReport(event, Arrays.toString(args));
                break;

            default:
        }
    }


    /**
     * Builds a "~~"-separated KEY->value string with userId under both Udid and UserID, and sends
     * it only when SDKSupportHelper reports OkHttp enabled. Otherwise the message is built and
     * dropped.
     */
    private void doLogReport(SDKEvent event, String data) {
        StringBuilder msg = new StringBuilder();
        msg.append("EVENT->").append(event)
                .append("~~ DATA->").append(data)
                .append("~~ BRAND->").append(Build.BRAND)
                .append("~~ MODEL->").append(Build.MODEL)
                .append("~~ DEVICE->").append(Build.DEVICE)
                .append("~~ VERSION->").append(Build.VERSION.RELEASE)
                .append("~~ Udid->").append(userId)
                .append("~~ UserID->").append(userId)
                .append("~~ OpenInstallKey->").append(appKey)
                .append("~~ OAID->").append(OaidHelper.getOAID());

        if (SDKSupportHelper.isOkHttpEnable()) {
            LogReporter.report(TAG, event, msg.toString());
        }
    }
}
