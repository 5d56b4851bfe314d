/*
 * Forwards this library's SDK delegate calls to the Kuaishou TurboAgent reporting SDK.
 * formatParams splits a channel config string into appId, appChannel and appName. isCanInit allows
 * init only when appId is usable. init configures TurboAgent once and sets isInitSuccess. onEvent
 * and onActivityLifeCycleEvent forward game events and page resume/pause only after that flag is
 * set. PAY stores the order amount in payPrice and a later PAY_FINISH reports it, so the two
 * events must arrive in that order.
 */
package com.mobile.game.sdklib.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.kwai.monitor.log.ServerType;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;

import java.util.Arrays;

public class KuaiShouDelegate extends IThirdSDKDelegate {
    public static final String TAG = "KuaiShouDelegate";
    private String appId;
    private String appChannel;
    private String appName;
    /**
     * Shared between PAY, which writes it, and PAY_FINISH, which reads it; -1 means the last PAY
     * had no usable amount.
     */
    private double payPrice;     // 记录订单金额

    public KuaiShouDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void formatParams(Context context, String... params) {
        // params:0 渠道分包配置
        if (params.length > 0) {
            SDKLogPrinter.print("KuaiShouDelegate start formatParams......" + Arrays.toString(params));
            // After trimming, an empty string or "0" means this channel is switched off, and every
            // field stays null.
            String channelStr = params[0].trim();
            if (!TextUtils.isEmpty(channelStr) && !TextUtils.equals(channelStr, "0")) {
                // The separator comes from findSplitKey; String.split treats it as a regular
                // expression.
                String key = findSplitKey(channelStr);
                // Exactly three parts are needed. With "_" as the separator, "123_ch_Game" gives
                // appId 123, appChannel ch and appName Game; any other count leaves all three
                // fields unset.
                String[] strArray = channelStr.split(key);
                // 此处处理接入方提供的参数
                if (strArray.length == 3) {
                    // 下面3个都是必须的参数
                    appId = strArray[0];
                    appChannel = strArray[1];
                    appName = strArray[2];
                }
                // Logs whether the parsed appId now permits init.
                SDKLogPrinter.print("KuaiShouDelegate can init: " + isCanInit());
            }
        }
    }

    @Override
    protected void preInit(Context context) {
        //SDK初始化前的操作
        SDKLogPrinter.print("KuaiShouDelegate preInit mAppId--> " + appId + "  channel--->" + appChannel + "  appName--->" + appName);
    }

    /**
     * Init is allowed only when appId was parsed and is neither null, empty nor "0".
     */
    @Override
    public boolean isCanInit() {
        // 不为空，及不为 0 表示可以初始化
        return !TextUtils.isEmpty(appId) && !TextUtils.equals(appId, "0");
    }

    @Override
    public void init(Context context) {
        //第三方SDK的初始化
        SDKLogPrinter.print("KuaiShouDelegate start init....." + isCanInit() + "  context---->" + context);
        // Checking isInitSuccess makes TurboAgent.init run at most once for each delegate, even if
        // init is called again.
        if (isCanInit() && !isInitSuccess) {
            SDKLogPrinter.print("KuaiShouDelegate init params mAppId--->" + appId + " mChannel---> " + appChannel + "  appName--->" + appName);
            // Builds the config from the application context, so the passed context only needs to
            // reach it; debug output is turned on.
            TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context.getApplicationContext())
                    .setAppId(appId)
                    .setAppChannel(appChannel)
                    .setAppName(appName)
                    .setEnableDebug(true)
                    .build());
            // 应用冷启动结束时调用
            TurboAgent.onAppActive();

            // Set only after onAppActive returns; every forwarding method checks this flag before
            // calling TurboAgent.
            isInitSuccess = true;
            SDKLogPrinter.print("KuaiShouDelegate init success!!!!!!!!!!!");
        }
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        // Events that arrive before init succeeds are dropped, with no queueing.
        if (isInitSuccess) {
            switch (event) {
                case CREATE_ROLE:
                    // The role value must be in args[0]; a call with no args reports nothing.
                    if (args.length > 0) {
                        String gameRole = args[0];
                        SDKLogPrinter.print("KuaiShouDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
                        TurboAgent.onGameCreateRole(gameRole);
                    }
                    break;
                case REGISTER:
                    SDKLogPrinter.print("KuaiShouDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
                    TurboAgent.onRegister();
                    break;
                case PAY:
                    // Reset before parsing, so a missing or bad amount turns off the next
                    // PAY_FINISH. For example, "6.00" submits 6.0, while "abc" throws, the error
                    // is logged and payPrice stays -1.
                    payPrice = -1;
                    if (args.length > 0) {
                        String payMoney = args[0];
                        try {
                            payPrice = Double.parseDouble(payMoney);
                            TurboAgent.onOrderSubmit(payPrice);
                            SDKLogPrinter.print("KuaiShouDelegate onEvent " + event + "  payMoney = " + payPrice + "  args--->" + Arrays.toString(args));
                        }catch (Exception e){
                            LogUtil.printExceptionInfo(e);
                        }
                    }
                    break;
                case PAY_FINISH:
                    // Reports the amount stored by the latest PAY, not anything in its own args,
                    // which only need to be non-empty. payPrice is not cleared here, so a repeated
                    // PAY_FINISH reports the same amount again.
                    if (args.length > 0 && payPrice >= 0) {
                        TurboAgent.onPay(payPrice);
                        SDKLogPrinter.print("KuaiShouDelegate onEvent " + event + "  payMoney = " + payPrice + "  args--->" + Arrays.toString(args));
                    }
                    break;
                case PAY_FINISH_BY_SERVER:
                    // The server path expects exactly five args and reads the amount from args[1];
                    // any other count is ignored, and a parse failure is logged.
                    if (args.length == 5){
                        String payMoney = args[1];
                        try {
                            TurboAgent.onPay(Double.parseDouble(payMoney));
                            SDKLogPrinter.print("KuaiShouDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
                        }catch (Exception e){
                            LogUtil.printExceptionInfo(e);
                        }
                    }
                    break;
                case ENTER_GAME_ACTIVITY:
                    SDKLogPrinter.print("KuaiShouDelegate onEvent " + event + " ENTER_GAME_ACTIVITY");
                    // Tells TurboAgent that the game uses a dedicated server.
                    TurboAgent.reportGameServer(ServerType.DedicatedServer);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityLifeCycleEvent(Activity activity, Lifecycle.Event event, Object... any) {
        // The parent handler runs first, whether or not TurboAgent is initialised.
        super.onActivityLifeCycleEvent(activity, event, any);
        if (isInitSuccess) {
            SDKLogPrinter.print("KuaiShouDelegate onActivityLifeCycle --->" + event + "  args--->" + Arrays.toString(any));
            // Only resume and pause are forwarded; every other lifecycle event is ignored.
            switch (event) {
                case ON_RESUME:
                    TurboAgent.onPageResume(activity);
                    break;
                case ON_PAUSE:
                    TurboAgent.onPagePause(activity);
                    break;
                default:
                    break;
            }
        }
    }
}
