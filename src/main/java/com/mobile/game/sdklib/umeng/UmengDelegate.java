/*
 * Wraps Umeng analytics as a delegate. The config gives the app key and the channel, and preInit
 * and init start the SDK only when the key is usable. onEvent maps login, logout, registration,
 * role creation and payments to Umeng profile calls and named events. A PAY remembers its amount
 * in payMoney, and a later PAY_FINISH reports that amount with the pay source.
 */
package com.mobile.game.sdklib.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Umeng statistics: params are the app key ("" or "0" means none) and the channel.
 */
public class UmengDelegate extends IThirdSDKDelegate {
    public static final String TAG = "UmengDelegate";

    private String appKey;
    private String channel;
    /**
     * Amount of the most recent PAY, or "" after a PAY with too few args. PAY_FINISH reports only
     * while it is non-empty.
     */
    private String payMoney;

    public UmengDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void formatParams(Context context, String... params) {
        SDKLogPrinter.print(TAG + " start formatParams......" + Arrays.toString(params));
        // This runs from the superclass constructor. appKey and channel have no initializers, so
        // the values set here survive construction. The key is trimmed, so " 0 " also turns Umeng
        // off; the channel is kept as given.
        if (params.length > 0 && params[0] != null) {
            appKey = params[0].trim();
        }
        if (params.length > 1) {
            channel = params[1];
        }
    }

    @Override
    protected void preInit(Context context) {
        if (isCanInit()) {
            UMConfigure.preInit(context, appKey, channel);
        }
    }

    @Override
    public boolean isCanInit() {
        // Null, "" and "0" all mean no Umeng; for example, an empty params array leaves appKey
        // null.
        return !TextUtils.isEmpty(appKey) && !TextUtils.equals(appKey, "0");
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print(TAG + " start init......" + isCanInit() + " channel--->" + channel);
        // The isInitSuccess guard makes a second init call do nothing.
        if (isCanInit() && !isInitSuccess) {
            UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            isInitSuccess = true;
        }
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
        Map<String, String> map = new HashMap<>();
        switch (event) {
            case LOGIN:
                if (args.length > 0) {
                    MobclickAgent.onProfileSignIn(args[0]);
                }
                break;
            case LOGOUT:
                MobclickAgent.onProfileSignOff();
                break;
            case REGISTER:
            case CREATE_ROLE:
                if (args.length > 0) {
                    MobclickAgent.onEvent(context, event == SDKEvent.REGISTER ? "register" : "create_role", args[0]);
                }
                break;
            case PAY:
                // payMoney, goodsId, orderId, goodsName
                payMoney = "";
                if (args.length < 3) {
                    break;
                }
                payMoney = args[0];
                map.put("money", args[0]);
                map.put("goodsId", args[1]);
                map.put("orderId", args[2]);
                MobclickAgent.onEvent(context, "pay", map);
                break;
            case PAY_FINISH:
                // paySource; the amount is the last PAY's
                if (args.length > 0 && !TextUtils.isEmpty(payMoney)) {
                    map.put("paySource", args[0]);
                    map.put("money", payMoney);
                    MobclickAgent.onEvent(context, "pay_finish", map);
                }
                break;
            case PAY_FINISH_BY_SERVER:
                // paySource, money, orderId, goodsId, goodsName
                if (args.length == 5) {
                    map.put("paySource", args[0]);
                    map.put("money", args[1]);
                    map.put("orderId", args[2]);
                    MobclickAgent.onEvent(context, "pay_finish", map);
                }
                break;
            default:
                break;
        }
    }
}
