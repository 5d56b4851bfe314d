/*
 * Bridges the game's SDK events to Baidu's action-tracking SDK. formatParams splits the first
 * configuration string into an id and a key, and preInit passes them to BaiduAction. init then
 * sets the activation interval and privacy status before marking the delegate ready through the
 * inherited isInitSuccess flag. onEvent maps login, register, role creation and payment events to
 * named actions, and nothing is sent to Baidu until that flag is true. A PAY event stores its
 * amount in payMoney so that a later PAY_FINISH can report it as a purchase.
 */
package com.mobile.game.sdklib.baidu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.baidu.mobads.action.BaiduAction;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 百度统计sdk
 */
public class BaiDuDelegate extends IThirdSDKDelegate {

    /**
     * Holds the amount from the most recent PAY event. It is reset to empty at the start of every
     * PAY, and PAY_FINISH reports only when it is non-empty.
     */
    private String payMoney;
    private String baiduSdkId;
    private String baiduSdkKey;

    public static final String TAG = "BaiDuDelegate";

    public BaiDuDelegate(Context mContext, String... params) {
        super(mContext, params);
    }

    @Override
    protected void formatParams(Context mContext, String... params) {
        if (params.length == 0) {
            return;
        }
        SDKLogPrinter.print("BaiDuDelegate start formatParams....." + Arrays.toString(params));

        // Only the first parameter is read. An empty value or "0" leaves both id and key null, so
        // isCanInit stays false.
        String tempStr = params[0].trim();
        if (!TextUtils.isEmpty(tempStr) && !TextUtils.equals(tempStr, "0")) {
            String splitKey = findSplitKey(tempStr);
            // split treats the found key as a regular expression, and any result other than
            // exactly two parts leaves the fields unset. If the key were ",", then "123,abc" would
            // give id "123" and key "abc".
            String[] mParamArray = tempStr.split(splitKey);
            if (mParamArray.length == 2) {
                baiduSdkId = mParamArray[0];
                baiduSdkKey = mParamArray[1];
                SDKLogPrinter.print("BaiDuDelegate can init: " + isCanInit());
            }
        }
    }

    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print("BaiDuDelegate preInit params  id: " + baiduSdkId + " key: " + baiduSdkKey + "  isCanInit: " + isCanInit());
        try {
            BaiduAction.setPrintLog(true);
            // The id must parse as a long. A null or non-numeric id throws NumberFormatException,
            // which is caught and logged, so BaiduAction is not initialized.
            BaiduAction.init(context, Long.parseLong(baiduSdkId), baiduSdkKey);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
    }

    @Override
    public boolean isCanInit() {
        // A "0" id counts as unconfigured, which matches the check in formatParams.
        return !TextUtils.isEmpty(baiduSdkId) && !TextUtils.equals(baiduSdkId, "0") && !TextUtils.isEmpty(baiduSdkKey);
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print("BaiDuDelegate start init.....  context---->" + context);
        // Once init has succeeded, repeated calls do nothing.
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        try {
            //百度统计7天激活一次
            BaiduAction.setActivateInterval(context, 7);
            //适配6.0 private READ_PHONE_STATE
            checkPermission(context);
            SDKLogPrinter.print("BaiDuDelegate init success.....");
            // This flag is set only when both setup calls return normally. An exception leaves it
            // false, so onEvent keeps ignoring events and a later init call can try again.
            isInitSuccess = true;
        } catch (Exception e) {
            SDKLogPrinter.print(e.toString());
        }
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        switch (event) {
            case LOGIN:
                SDKLogPrinter.print("BaiDuDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
                addLog("LOGIN", null);
                break;
            case REGISTER:
                SDKLogPrinter.print("BaiDuDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
                addLog("REGISTER", null);
                break;
            case PAY:
                // payMoney is cleared first, so a PAY without arguments cancels any earlier amount
                // and the next PAY_FINISH is skipped.
                payMoney = "";
                if (args.length == 0) {
                    break;
                }
                SDKLogPrinter.print("BaiDuDelegate onEvent " + event + " payMoney = " + payMoney + "  args--->" + Arrays.toString(args));
                payMoney = args[0];
                addLog("INITIATE_CHECKOUT", null); //支付发起 追踪名称
                break;
            case PAY_FINISH:
                if (TextUtils.isEmpty(payMoney)) {
                    break;
                }
                SDKLogPrinter.print("BaiDuDelegate onEvent " + event + " payMoney = " + payMoney + "  args--->" + Arrays.toString(args));
                onPayEvent(payMoney);
                break;
            case PAY_FINISH_BY_SERVER:
                // Server-confirmed payments must carry exactly five arguments, and the amount is
                // read from the second one.
                if (args.length != 5) {
                    break;
                }
                String paySource = args[1];
                if(!TextUtils.isEmpty(paySource)) {
                    onPayEvent(paySource);
                }
                break;
            case CREATE_ROLE:
                SDKLogPrinter.print("BaiDuDelegate onEvent " + event + "  args--->" + Arrays.toString(args));
                addLog("CREATE_ROLE", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 适配6.0 private READ_PHONE_STATE
     */
    private void checkPermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        SDKLogPrinter.print( "BaiDuDelegate checkPermission()--->" + permissionCheck);
        // Privacy status is set only when READ_PHONE_STATE is already granted. No permission
        // request is made here.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        }
    }

    /**权限申请成功，则调用*/
    private void onPermissionGranted() {
        //1授权  0不授权
        BaiduAction.setPrivacyStatus(1);
    }

    /**
     * 添加到日志
     */
    private void addLog(String key, JSONObject object) {
        if (object != null) {
            SDKLogPrinter.print("BaiDuDelegate addLog: " + key + "  params:" + object);
        } else {
            SDKLogPrinter.print("BaiDuDelegate addLog: " + key);
        }
        // The action is printed to the local log before this check, so it appears there even when
        // nothing is sent.
        if (!isInitSuccess) {
            return;
        }

        if (object == null) {
            BaiduAction.logAction(key);
        } else {
            BaiduAction.logAction(key, object);
        }
    }

    /**
     * 支付事件上报
     */
    private void onPayEvent(String payMoney) {
        try {
            // The amount must be a whole-number string. "6" is reported as purchase_money 600,
            // while "6.5" or an empty string throws, is logged, and sends no PURCHASE action.
            int intPayMoney = Integer.parseInt(payMoney);
            JSONObject jo = new JSONObject();
            jo.put("purchase_money", intPayMoney * 100);
            addLog("PURCHASE", jo); //付款，追踪名称
        } catch (Exception e) {
            SDKLogPrinter.print(e.toString());
        }
    }
}
