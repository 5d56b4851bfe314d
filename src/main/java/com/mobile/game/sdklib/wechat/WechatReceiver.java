/*
 * A BroadcastReceiver that routes WeChat results by action. Auth and pay broadcasts are turned
 * into maps by WechatDelegate, then parsed into typed arguments for the listener. Share broadcasts
 * call the listener only when the "wechat_share" extra is true. Intents without extras are
 * ignored, and the listener may be null, in which case results are dropped.
 */
package com.mobile.game.sdklib.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class WechatReceiver extends BroadcastReceiver {

    private static final String TAG = "WechatReceiver";
    private final WechatDelegate wechatDelegate;
    private final IWechatListener listener;
    /**
     * Broadcasts sent with these actions must carry extras, or onReceive ignores them.
     */
    public static final String AUTH_ACTION = "com.mobile.game.wechat.auth";
    public static final String PAY_ACTION = "com.mobile.game.wechat.pay";
    public static final String SHARE_ACTION = "com.mobile.game.wechat.share";

    public WechatReceiver(WechatDelegate delegate, IWechatListener iListener) {
        wechatDelegate = delegate;
        listener = iListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String action = intent.getAction();
            LogUtil.print(LogLevel.DEBUG, TAG, "WechatReceiver" + "  action = " + action);
            switch (action) {
                case AUTH_ACTION:
                    LogUtil.print(LogLevel.DEBUG, TAG, "WechatDelegate wechat_auth");
                    wechatAuthLogin(bundle);
                    break;
                case PAY_ACTION:
                    wechatPayResponse(bundle);
                    break;
                case SHARE_ACTION:
                    LogUtil.print(LogLevel.DEBUG, TAG, "wechat share :" + bundle.getBoolean("wechat_share"));
                    // A missing "wechat_share" extra reads as false, so no share callback fires.
                    if (bundle.getBoolean("wechat_share")) {
                        if (listener != null) {
                            listener.onWeChatShare();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void wechatAuthLogin(Bundle bundle) {
        Map<String, String> map = wechatDelegate.onAuthResponse(bundle);
        // onAuthResponse always puts "code" as the text of a WXAuthCode value, so requireNonNull
        // and parseInt receive a number.
        int code = Integer.parseInt(Objects.requireNonNull(map.get("code")));
        String auth = map.get("auth");
        if (listener != null) {
            listener.onWechatAuthResult(code, auth);
        }
    }

    /**
     * onPayResponse always puts a code. success is true only when the value is "1".
     */
    public void wechatPayResponse(Bundle bundle) {
        Map<String, String> map = wechatDelegate.onPayResponse(bundle);
        // The pay map's code is always "1", "2" or "3" and parses to that int.
        int code = Integer.parseInt(Objects.requireNonNull(map.get("code")));
        String receipt = map.get("receipt");
        String success = map.get("success");
        if (listener != null) {
            listener.onWechatPayResponse(code, receipt, success.equals("1"));
        }

    }
}
