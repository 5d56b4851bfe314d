/*
 * Supplies device identifiers and environment details: a device ID taken from a caller-supplied
 * oaid or, failing that, a random ID kept in shared preferences, plus device description strings,
 * a Wi‑Fi signal level, IMEI/MEID, a cached WebView user agent and window brightness. oaid and
 * webViewUserAgent are static state shared by every caller and stay empty until setOaid and
 * setWebViewUserAgent run, so results depend on whether those setters were called first. Most
 * failures are logged through LogUtil and turned into an empty string.
 */
package com.bellebex.commonlib.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.UUID;

import org.json.JSONObject;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    /**
     * getDeviceId treats an oaid equal to this constant the same as an empty one and falls back to
     * the persisted random ID.
     */
    private static final String kNoUseOAID = "00000000-0000-0000-0000-000000000000";

    private static String oaid = "";
    private static String webViewUserAgent = "";

    /**
     * Uses oaid when it is usable and the persisted random ID otherwise; the length of an
     * oaid-based result depends on the oaid length, as worked through below.
     */
    public static String getDeviceId(Context context) {
        LogUtil.print(TAG, "getDeviceId :" + oaid);
        if (TextUtils.isEmpty(oaid) || TextUtils.equals(oaid, "unknown") || TextUtils.equals(oaid, kNoUseOAID)) {
            return getPersistentUUID(context);
        } else {
            String targetId = "";
            // A 32-char oaid gains its own first 16 chars (48 total), a 31-char one gains chars 9
            // to 16 (39 total), and one longer than 48 is cut to its first 48.
            if (oaid.length() == 32) {
                targetId = oaid + oaid.substring(0, 16);
            } else if (oaid.length() == 31) {
                targetId = oaid + oaid.substring(9, 17);
            } else if (oaid.length() > 48) {
                targetId = oaid.substring(0, 48);
            }
            // Any other length, for example 36 or exactly 48, leaves targetId empty, so the oaid
            // is returned unchanged.
            if (targetId.isEmpty()) {
                targetId = oaid;
            }
            return targetId;
        }
    }

    public static String getPersistentUUID(Context context) {
        // Without a context nothing can be stored, so each such call returns a new random ID.
        if (context == null) {
            return "And_device_" + UUID.randomUUID().toString();
        }
        
        // The ID lives under key device_id in the FlutterSharedPreferences file; it is created
        // once and reused afterwards, so it stays stable until that file is cleared.
        SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        String savedId = prefs.getString("device_id", "");
        
        if (TextUtils.isEmpty(savedId)) {
            savedId = "And_device_" + UUID.randomUUID().toString();
            prefs.edit().putString("device_id", savedId).apply();
            LogUtil.print(TAG, "Generated new persistent ID: " + savedId);
        } else {
            LogUtil.print(TAG, "Using existing persistent ID: " + savedId);
        }
        
        return savedId;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String newOaid) {
        LogUtil.print(TAG, "setOaid : " + newOaid);
        // "unknown" is stored as an empty string so getDeviceId falls back to the persisted ID;
        // any other value, null included, is stored as given, and null also triggers the fallback.
        if (TextUtils.equals(newOaid, "unknown")) {
            oaid = "";
        } else {
            oaid = newOaid;
        }
    }

    /**
     * Returns manufacturer, Bluetooth adapter name and model joined by colons, or an empty string
     * when BLUETOOTH_CONNECT is missing on API 31+, there is no adapter, or reading the name
     * throws.
     */
    public static String getDeviceType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.print(TAG, "BLUETOOTH_CONNECT permission not granted.");
                return "";
            }
        }

        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                LogUtil.print(TAG, "Bluetooth not supported on this device.");
                return "";
            }
            return Build.MANUFACTURER + ":" + bluetoothAdapter.getName() + ":" + Build.MODEL;
        } catch (Exception e) {
            // 记录异常信息并返回空字符串
            LogUtil.print(TAG, "Failed to get device type: " + e);
            return "";
        }
    }

    /**
     * Returns 0 to 5: the Wi‑Fi RSSI bucketed into six levels when NetUtil.getNetType reports 1
     * and a BSSID is present, otherwise 5, the top of that same range.
     */
    public static int getNetSignalLevel(Activity activity) {
        if (NetUtil.getNetType(activity.getBaseContext()) == 1) {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 6);
            }
        }
        return 5;
    }

    /**
     * Serialises brand, primary ABI (under the key cpu_api), model, manufacturer, OS release and
     * SDK level, the last as a string rather than a number.
     */
    public static String getDeviceData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("cpu_api", Build.CPU_ABI);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("os", Build.VERSION.RELEASE);
            jsonObject.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            LogUtil.print(TAG, jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            // 出错时返回空字符串
            return "";
        }
    }

    public static void setMobileBrightness(final Activity activity, final float brightness) {
        LogUtil.print("setMobileBrightness: " + brightness);
        if (activity == null) {
            return;
        }
        // Window attributes are changed on the UI thread, so this can be called from any thread; a
        // null activity is ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 0.0 - 1.0
                if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                    // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting; other
                    // values, in 0.0 to 1.0, apply only to this window.
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                } else {
                    layoutParams.screenBrightness = brightness;
                }
                window.setAttributes(layoutParams);
            }
        });
    }

    public static float getMobileBrightness(final Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        LogUtil.print("getMobileBrightness: " + layoutParams.screenBrightness);
        return layoutParams.screenBrightness;
    }

    public static void loadUrlWithScheme(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Only these five scheme prefixes are opened as a VIEW intent; other and empty
                // URLs are ignored, and a missing handler app is logged rather than thrown.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")
                        || url.startsWith("alipay://") || url.startsWith("mailto://")
                        || url.startsWith("tel://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                LogUtil.printExceptionInfo(e);
            }
        }
    }

    /**
     * Returns IMEI, else MEID, or an empty string on Android 10 and later, with a null context,
     * without READ_PHONE_STATE, without a telephony service, or on any failure; it never returns
     * null.
     */
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogUtil.print(TAG, "IMEI/MEID not allowed on Android 10+");
            return "";
        }
        if (context == null) {
            return "";
        }
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.print(TAG, Manifest.permission.READ_PHONE_STATE + " not granted");
            return "";
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            String imei = telephonyManager.getImei();
            if (TextUtils.isEmpty(imei)) {
                imei = telephonyManager.getMeid();
            }
            if (imei == null) {
                return "";
            }
            return imei;
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return "";
        } catch (Error e) {
            LogUtil.printExceptionInfo(e);
            return "";
        }
    }

    public static void setWebViewUserAgent(Context context) {
        // A throwaway WebView is created only to read its default user agent and then destroyed;
        // getWebViewUserAgent returns an empty string until this has run.
        WebView webView = new WebView(context);
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();
        webViewUserAgent = ua;
    }

    public static String getWebViewUserAgent() {
        return webViewUserAgent;
    }
}
