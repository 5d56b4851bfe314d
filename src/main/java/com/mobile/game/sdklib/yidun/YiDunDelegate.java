/*
 * Wraps YiDun as a delegate that works through EventBus rather than SDK calls. After init it keeps
 * the latest role info, turns a TOUCH_EVENT into a JSON heartbeat payload and a LOGIN into a
 * token, and posts each for the game to pick up. Events before a successful init are ignored.
 */
package com.mobile.game.sdklib.yidun;

import android.content.Context;
import android.text.TextUtils;

import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.MD5Util;
import com.mobile.game.sdklib.event.YidunHeartBeatEvent;
import com.mobile.game.sdklib.event.YidunTokenEvent;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * YiDun game protection: configured by the switch and {productId, appKey}. It keeps the role
 * info, answers the game's ioctl (TOUCH_EVENT) with a heartbeat and a login with a token, both
 * posted on EventBus for the game.
 */
public class YiDunDelegate extends IThirdSDKDelegate {
    public static final String TAG = "YiDunDelegate";

    private final boolean useYidun;
    private String productId;
    private String appKey;
    /**
     * Starts empty, so a heartbeat sent before SET_ROLE_INFO carries an empty role array.
     */
    private String[] roleInfo = new String[0];

    public YiDunDelegate(Context context, boolean useYidun, String[] params) {
        super(context, params);
        // Assigned after super returns, so it is still false while formatParams and preInit run.
        // Only isCanInit, called later, reads it.
        this.useYidun = useYidun;
    }

    @Override
    protected void formatParams(Context context, String... params) {
        SDKLogPrinter.print(TAG + " start formatParams......" + Arrays.toString(params));
        // Both values need at least two params; with fewer, both stay null and isCanInit is false.
        // They have no initializers, so the values set from the superclass constructor survive.
        if (params.length > 1) {
            productId = params[0].trim();
            appKey = params[1].trim();
        }
    }

    @Override
    protected void preInit(Context context) {
        SDKLogPrinter.print(TAG + " preInit productId--> " + productId);
    }

    @Override
    public boolean isCanInit() {
        return useYidun && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(appKey);
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print(TAG + " start init......" + isCanInit());
        if (isCanInit() && !isInitSuccess) {
            // init only sets the flag, with no SDK call, and the flag is what opens onEvent.
            isInitSuccess = true;
        }
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        switch (event) {
            case SET_ROLE_INFO:
                // roleId, roleName, roleLevel, serverId, serverName
                roleInfo = args;
                break;
            case TOUCH_EVENT:
                if (args.length < 2) {
                    break;
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("productId", productId);
                    data.put("role", new JSONArray(Arrays.asList(roleInfo)));
                    // For example, args ("a","1") with an empty roleInfo give
                    // {"productId":…,"role":[],"which":"a","value":"1"}, sent as UTF-8 bytes
                    // together with the device OAID.
                    data.put("which", args[0]);
                    data.put("value", args[1]);
                    EventBus.getDefault().post(new YidunHeartBeatEvent(OaidHelper.getOAID(),
                            data.toString().getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                break;
            case LOGIN:
                if (args.length == 0) {
                    break;
                }
                // MD5 of productId, appKey and args[0] joined with no separator. args[0] is posted
                // alongside the token.
                String token = MD5Util.getStrMD5(productId + appKey + args[0]);
                EventBus.getDefault().post(new YidunTokenEvent(args[0], productId, token));
                break;
            default:
                break;
        }
    }
}
