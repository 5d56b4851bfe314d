/*
 * Bridges the game and SDKMain. init turns a JSON config into a string map for SDKMain. onResult,
 * called by the pay listeners with SDKCode values, rebroadcasts each outcome on the default
 * EventBus. The object keeps no state of its own.
 */
package com.dordavia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dordavia.sdk.st.SDKMain;
import com.mobile.game.sdklib.event.PayEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry of the pay SDK: init hands the game's config (WechatAPPID, AgentID, ProductKey,
 * ProductCode, appId) to SDKMain; pay results come back through onResult, which hands them to the
 * game activity as a PayEvent.
 */
public class PyzSDK {
    private static final String TAG = "PyzSDK";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PyzSDK instance;

    private PyzSDK() {
    }

    public static PyzSDK getInstance() {
        if (instance == null) {
            instance = new PyzSDK();
        }
        return instance;
    }

    /** A config that is not a JSON object is logged and SDKMain is left uninitialised. */
    public void init(Activity activity, String json) {
        Map<String, String> configs = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as text through optString, so {"AgentID": 12} becomes "12"
                // and a nested object becomes its JSON text.
                configs.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // The whole loop sits inside the try, so a failure midway drops the partly built map
            // instead of passing it on.
            Log.d(TAG, "init config error: " + e);
            return;
        }
        SDKMain.getInstance().initSDK(activity, new SDKConfigData(configs));
    }

    public void onResult(int code, String msg) {
        // The code appears only in this log line. The event keeps just whether it equalled
        // CODE_PAY_SUCCESS, so CODE_PAY_FAIL and any other code look the same to subscribers.
        Log.d(TAG, "onResult code = " + code + " msg = " + msg);
        // Channel 0: neither of the channels the game activity reports to Umeng as client paid.
        EventBus.getDefault().post(new PayEvent(0, code == SDKCode.CODE_PAY_SUCCESS, msg));
    }

    public void onCreate(Bundle bundle) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
