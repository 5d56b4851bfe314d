/*
 * Connects the Reyun tracking SDK to the shared delegate contract. formatParams stores the app
 * key, preInit turns off SDK debug logging, and init starts tracking with that key, the default
 * channel and the device OAID, but only when READ_PHONE_STATE is granted. onEvent forwards
 * register, login, order and server-confirmed payment events to Tracking, and drops every event
 * until init has succeeded. A fixed table translates numeric pay-source codes into Reyun
 * payment-type names.
 */
package com.mobile.game.sdklib.reyun;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.bellebex.commonlib.utils.LogUtil;

import java.util.Arrays;
import java.util.HashMap;

/**
 * ReyunDelegate
 */
public class ReyunDelegate extends IThirdSDKDelegate {
    public static final String TAG = "ReyunDelegate";

    private String appKey;
    /**
     * Maps pay-source code strings to Reyun payment names. It is filled once in the constructor
     * and only read by onEvent.
     */
    private final HashMap<String, String> paySourceNames;

    public ReyunDelegate(Context context, String... args) {
        super(context, args);
        paySourceNames = new HashMap<>();
        paySourceNames.put("21", "alipay");//支付宝
        paySourceNames.put("30", "wechat");//微信
    }

    @Override
    protected void formatParams(Context context, String... args) {
        // With no args, appKey stays null and isCanInit stays false.
        if (args.length <= 0) {
            return;
        }
        SDKLogPrinter.print(TAG + " start formatParams......" + Arrays.toString(args));
        // Unlike OpenInstallDelegate, "0" is accepted here. A whitespace-only argument trims to ""
        // and blocks init.
        appKey = args[0].trim();
        SDKLogPrinter.print(TAG + " can init: " + isCanInit());
    }


    @Override
    protected void preInit(Context context) {
        /*
         * 设置是否打印sdk的log日志
         * true 为打印
         * false 为不打印
         */
        Tracking.setDebugMode(false);
        SDKLogPrinter.print(TAG + " pre init params---->" + appKey);
    }


    @Override
    public boolean isCanInit() {
        return !TextUtils.isEmpty(appKey);
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print(TAG + " start init......" + isCanInit() + "  context---->" + context);
        // After one success, repeat calls do nothing.
        if (isCanInit() && !isInitSuccess) {
            SDKLogPrinter.print(TAG + " init params: appKey--->" + appKey);
            // Without the permission, isInitSuccess stays false. A later init call made after the
            // grant can still start tracking, but until then onEvent ignores everything.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                InitParameters initParameters = new InitParameters();
                initParameters.appKey = appKey;
                // _default 表示渠道为默认渠道
                initParameters.channelId = "_default";
                //如需接入OAID,使用该字段
                initParameters.oaid = OaidHelper.getOAID();
                // The application context is cast to Application, which is the type Tracking
                // takes.
                Tracking.initWithKeyAndChannelId((Application) context.getApplicationContext(), initParameters);
                isInitSuccess = true;
                // The version in this message is a fixed literal and is not read from the SDK.
                SDKLogPrinter.print(TAG + " init success, sdk version----> 1.8.2");
            } else {
                SDKLogPrinter.print(TAG + " no PhoneStatePermission, return now!!!!!!!");
            }
        }
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        // Events that arrive before a successful init are dropped, not queued.
        if (!isInitSuccess) {
            return;
        }
        // PAY_FINISH, CREATE_ROLE and LOGOUT fall to default and are not sent to Reyun.
        switch (event) {
            //用户注册
            case REGISTER:
                if (args.length <= 0) {
                    return;
                }
                String registerAccountId = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userId = " + registerAccountId + "  args--->" + Arrays.toString(args));
                Tracking.setRegisterWithAccountID(registerAccountId);
                break;
            //用户登录
            case LOGIN:
                if (args.length == 0) return;
                String loginAccountId = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userId = " + loginAccountId + "  args--->" + Arrays.toString(args));
                Tracking.setLoginSuccessBusiness(loginAccountId);
                break;
            //用户支付
            case PAY:
                // Needs at least a price, a goods id and an order number. Any args after those
                // are ignored.
                if (args.length < 3) return;
                String price = args[0];
                // Index 1 is not read.
                String orderNo = args[2];
                SDKLogPrinter.print(TAG + " onEvent " + event + " price = " + price + "  orderNo =" + orderNo + "  args--->" + Arrays.toString(args));
                try {
                    // The price is parsed as a float, so "6.00" becomes 6.0. A non-numeric price
                    // throws here, only the exception is logged, and no order is sent.
                    Tracking.setOrder(orderNo, "CNY", Float.parseFloat(price));
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                break;
            case PAY_FINISH_BY_SERVER:
                //付款成功
                if (args.length < 3) return;
                // Argument order here is source, price, account id, which differs from PAY.
                String pSource = args[0];
                String payPrice = args[1];
                String payAccountId = args[2];
                SDKLogPrinter.print(TAG + " onEvent " + event + " price = " + payPrice + "  userId =" + payAccountId + "  args--->" + Arrays.toString(args));
                // For example, "21" becomes "alipay", while "99" or a null source stays "unknown".
                String reYunPaySource = "unknown";
                if (paySourceNames.get(pSource) == null) {
                    reYunPaySource = "unknown";
                } else {
                    reYunPaySource = paySourceNames.get(pSource);
                }
                // If parseFloat throws, setPayment is never called and the payment is only logged
                // locally.
                try {
                    //热云的支付参数第二个值是我们的支付方式，第三个值是货币类型
//                    CNY 人民币
//                    USD 美元
//                    EUR 欧元
//                    JPY 日元
//                    KRW 韩元
//                    TWD 新台币
//                    HKD 港币
//                    其他 ISO 4217 币种标准
                    Tracking.setPayment(payAccountId, reYunPaySource, "CNY", Float.parseFloat(payPrice));
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                break;
            default:
        }
    }
}
