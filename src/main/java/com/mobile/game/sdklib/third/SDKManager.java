/*
 * Keeps one process-wide registry of third-party SDK delegates and passes initialisation,
 * lifecycle, permission, activity-result and app events on to them. Delegates sit in a static
 * insertion-ordered map, so every dispatch loop follows registration order. startInit reads the
 * report key from app metadata and runs each delegate's init on the UI thread, except the keys it
 * is told to skip. The later dispatch methods reach only delegates whose isInitSuccess is already
 * true. The game server values are only stored here for other code to read.
 */
package com.mobile.game.sdklib.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.mobile.game.sdklib.utils.CommonMetaDataTool;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方sdk初始化管理器，负责初始化、调用各个Sdk相应接口的分发
 */
public final class SDKManager {

    /**
     * This map is static and package-visible so that SDKManagerExt can scan it. LinkedHashMap
     * keeps keys in the order they were first registered.
     */
    static final Map<String, IThirdSDKDelegate> SDK_DELEGATE_MAP = new LinkedHashMap<>();

    private final String TAG = "SDKManager";

    /**
     * -1 means not read yet or not found in metadata. initReportKey reads it again on every
     * startInit while it stays at zero or below.
     */
    private int gameReportKey = -1;
    /**
     * These defaults are returned until withGameServerData sets new values.
     */
    private String gameGroupId = "0";
    private int gameServerId = 0;
    private int gameAgentId = 0;

    private static final String DEFAULT_REPORT_KEY = "DEFAULT_GAME_REPORT_KEY";

    private SDKManager() {

    }

    /**
     * The enum holder builds the single instance once, the first time SDKEnum is used.
     */
    public static SDKManager getInstance() {
        return SDKEnum.SINGLETON.instance;
    }

    /**
     * 注册自定义的Sdk代理器，使用传入的key作为注册标识
     */
    public SDKManager register(String delegateClsPath, IThirdSDKDelegate sdkDelegate) {
        // Registering an existing key replaces the delegate but keeps its original place in the
        // iteration order.
        SDK_DELEGATE_MAP.put(delegateClsPath, sdkDelegate);
        return this;
    }

    public SDKManager register(IThirdSDKDelegate sdkDelegate) {
        // The key is the fully qualified class name, such as com.mobile.game.sdklib.uc.UCDelegate.
        // Two instances of one class therefore cannot both be registered, and startInit exclusion
        // keys must use this full name.
        SDK_DELEGATE_MAP.put(sdkDelegate.getClass().getName(), sdkDelegate);
        return this;
    }

    /**
     * Returns null for a key that was never registered.
     */
    public IThirdSDKDelegate findDelegateByKey(String key) {
        if (SDK_DELEGATE_MAP.containsKey(key)) {
            return SDK_DELEGATE_MAP.get(key);
        }
        return null;
    }

    public SDKManager withGameServerData(String groupId, int serverId, int agentId) {

        this.gameGroupId = groupId;
        this.gameServerId = serverId;
        this.gameAgentId = agentId;

        return this;
    }

    public int getGameReportKey() {
        return gameReportKey;
    }

    public int getGameAgentId() {
        return gameAgentId;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public String getGameGroupId() {
        return gameGroupId;
    }

    /**
     * 在UI线程初始化已注册的代理器，跳过keys中列出的代理器
     */
    public void startInit(Activity activity, String... keys) {

        // The report key is read on the caller's thread before any delegate init is queued.
        initReportKey(activity);

        // Exclusion uses exact string equality against the map keys. When no keys are given, every
        // registered delegate is initialised.
        List<String> list = Arrays.asList(keys);

        for (String key : SDK_DELEGATE_MAP.keySet()) {

            if (list.contains(key)) {
                continue;
            }

            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null) {
                // On the UI thread runOnUiThread runs init at once. From another thread it only
                // posts init, so startInit can return before any delegate has finished
                // initialising.
                activity.runOnUiThread(() -> {
                    delegate.init(activity);
                });
            }
        }
    }

    public void onEvent(Context context, SDKEvent event, String... msg) {

        // This log line is written even when context is null and nothing is dispatched.
        SDKLogPrinter.print(TAG + " onEvent--> context:" + context + "  event:" + event + "  args:" + Arrays.toString(msg));

        if (context == null) {
            return;
        }

        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            // Delegates whose isInitSuccess is still false are skipped, so events sent before
            // their init succeeds are lost for them.
            if (delegate != null && delegate.isInitSuccess) {
                // Only an Activity context gives access to the UI thread. Any other context calls
                // the delegate directly on the caller's thread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        delegate.onEvent(context, event, msg);
                    });
                } else {
                    delegate.onEvent(context, event, msg);
                }
            }
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            // Same rule as onEvent: only initialised delegates receive the callback, and it runs
            // on the activity's UI thread.
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                });
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onActivityResult(activity, requestCode, resultCode, data);
                });
            }
        }
    }

    public void onActivityCreate(Activity activity, Bundle bundle) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    // ON_CREATE is the only lifecycle event that passes a Bundle along.
                    delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_CREATE, bundle);
                });
            }
        }
    }

    public void onActivityStart(Activity activity) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_START);
                });
            }
        }
    }

    public void onActivityResume(Activity activity) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_RESUME);
                });
            }
        }
    }

    public void onActivityPause(Activity activity) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_PAUSE);
                });
            }
        }
    }

    public void onActivityStop(Activity activity) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_STOP);
                });
            }
        }
    }

    public void onActivityDestroy(Activity activity) {
        for (String key : SDK_DELEGATE_MAP.keySet()) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> {
                    delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_DESTROY);
                });
            }
        }
    }

    private void initReportKey(Context context) {

        // A positive key is kept for good. A value of 0 or -1 is read again, so a metadata value
        // of 0 leads to a fresh lookup on each startInit.
        if (gameReportKey > 0) {
            return;
        }

        // -1 is passed as the fallback for when the metadata entry is missing.
        gameReportKey = CommonMetaDataTool.getAppMetaDataInt(context, DEFAULT_REPORT_KEY, -1);
    }

    private enum SDKEnum {
        SINGLETON;

        private final SDKManager instance;

        SDKEnum() {
            instance = new SDKManager();
        }
    }
}
