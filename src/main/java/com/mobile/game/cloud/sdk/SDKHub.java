/*
 * Singleton that joins an account SDK (GameSDKHelper) and a cloud-game SDK (CloudSDKManager) for a
 * host app. The host calls init(Application) once and updateSDKConfig to enable either side. From
 * its Activity it calls init(Activity), the lifecycle forwards, and rebind after recreation; the
 * stored Activity is what later calls pass to both SDKs. Login and logout events from either SDK
 * are cached in SDKDataBridge and then forwarded to the optional SessionListener and
 * CloudSDKCallback. Paths that check useCloudSDK return early while it is false, which is its
 * default.
 */
package com.mobile.game.cloud.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.auto.cloud.CloudSDKManager;
import com.game.sdk.lib.GameSDKHelper;
import com.game.sdk.lib.bean.UserResponse;
import com.game.sdk.lib.listener.OnSessionCallback;
import com.game.sdk.lib.util.ProtocolType;
import com.game.sdk.lib.widget.SDKFloatingView;
import com.bellebex.commonlib.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SDKHub {
    private static final String TAG = "SDKHub";

    private static volatile SDKHub instance;

    /**
     * Double-checked locking: the volatile field publishes a fully built instance to other
     * threads, and the lock keeps two threads racing on the first call from creating two
     * instances.
     */
    public static SDKHub getInstance() {
        if (instance == null) {
            synchronized (SDKHub.class) {
                if (instance == null) {
                    instance = new SDKHub();
                }
            }
        }
        return instance;
    }

    private final SDKDataBridge dataBridge = new SDKDataBridge();
    /**
     * Set by init(Activity) and rebind. The lifecycle forwards pass it on as it is, so they pass
     * null until init(Activity) runs.
     */
    private Activity activity;

    // 全部默认 false，需调用 updateSDKConfig 启用
    private boolean useCloudSDK = false;
    private boolean useOfficialSDK = false;

    private CloudSDKCallback cloudSDKCallback;
    private SessionListener sessionListener;
    private String cloudConfigData = "";

    /**
     * Milliseconds of the last logout that handleSessionLogout acted on. Starting at 0 lets the
     * first logout always get through.
     */
    private long lastSessionLogoutTime = 0;


    private SDKHub() {
        // 私有，强制单例
    }

    /**
     * Application 级初始化
     */
    public void init(Application app) {
        // 1. 初始化 GameSDKHelper（whale-sdk）
        GameSDKHelper.getInstance().init(app);
        loadProtocolAssets(app);
        LogUtil.print(TAG, "GameSDKHelper initialized");


        // 2. 初始化 CloudSDKManager
        CloudSDKManager.INSTANCE.init(app);

        // The callback reads useCloudSDK when each event arrives, so enabling the cloud SDK later
        // still takes effect through this one registration.
        CloudSDKManager.INSTANCE.registerCallback(new com.auto.cloud.api.CloudSDKCallback() {
            @Override
            public void cloudSDKLogout() {
                LogUtil.print(TAG, "cloudSDKLogout");
                if (!useCloudSDK) return;
                // If doLogout also reports onLogout through the session callback,
                // handleSessionLogout runs twice within a second, and its time check lets only the
                // first call through.
                GameSDKHelper.getInstance().doLogout();
                handleSessionLogout();
            }

            @Override
            public void exitCloudAndStartGame(long serverId) {
                LogUtil.print(TAG, "exitCloudAndStartGame--serverId:" + serverId + " callback: " + (cloudSDKCallback != null));
                if (!useCloudSDK) return;
                if (cloudSDKCallback != null) {
                    cloudSDKCallback.exitCloudAndStartGame(serverId);
                }
            }

            @Override
            public void startCloudGame(long spaceInfoId) {
                LogUtil.print(TAG, "startCloudGame--spaceInfoId:" + spaceInfoId);
                if (cloudSDKCallback == null || !useCloudSDK) return;
                // The device id is stored only when a CloudSDKCallback is set; without one,
                // buildJumpToGameJson keeps the earlier id.
                dataBridge.getCloudData().setCloudDeviceId((int) spaceInfoId);
                cloudSDKCallback.startCloudGame(spaceInfoId);
            }

            @Override
            public void setCloudApi(String cloudApi) {
                if (!useCloudSDK) return;
                // The address is cached before it is forwarded, so buildJumpToGameJson includes it
                // even when no CloudSDKCallback is registered.
                dataBridge.getCloudData().setCloudApi(cloudApi);
                if (cloudSDKCallback != null) {
                    cloudSDKCallback.setCloudApi(cloudApi);
                }
            }
        });
    }





    /**
     * 登录成功后通知云 SDK
     */
    public void loginSuccess(Activity activity) {
        // Reads the user cached in SDKDataBridge, so the caller must cache first; the session
        // callback and applyRemoteAccountSession both do.
        if (!useCloudSDK) return;
        // Without a cached user, the cookie and both names go as "".
        UserResponse user = dataBridge.getCurrentUser();
        String stCookie = user != null ? user.getStCookie() : "";
        LogUtil.print(TAG, "loginSuccess--hasStCookie:" + (stCookie != null && !stCookie.isEmpty()));
        CloudSDKManager.INSTANCE.loginSuccess(
                activity,
                stCookie != null ? stCookie : "",
                user != null && user.getUserName() != null ? user.getUserName() : "",
                user != null && user.getNickName() != null ? user.getNickName() : ""
        );
        if (cloudSDKCallback != null) {
            // The callback gets stCookie as it was read, which is null when the cached user has no
            // cookie, whereas the cloud SDK above receives "".
            cloudSDKCallback.updateStCookie(stCookie);
        }
    }

    /**
     * 登出
     */
    public void cloudLogout() {
        if (!useCloudSDK) return;
        CloudSDKManager.INSTANCE.logout();
    }

    /**
     * 进入游戏场景的时候通知云游SDK
     */
    public void enterGameScene(){
        if (!useCloudSDK) return;
        CloudSDKManager.INSTANCE.enterGameScene();
    }

    public void enterGame(){
        if (!useCloudSDK) return;
        CloudSDKManager.INSTANCE.enterGame();
    }

    public void exitGame(){
        if (!useCloudSDK) return;
        CloudSDKManager.INSTANCE.exitGame();
    }

    /**
     * 退出游戏场景的时候通知云游SDK
     */
    public void exitGameScene(){
        if (!useCloudSDK) return;
        CloudSDKManager.INSTANCE.exitGameScene();

    }




    /**
     * Unlike applyCloudConfig, this pushes the config whatever useCloudSDK is, and it updates
     * neither cloudConfigData nor the group data.
     */
    public void updateConfig(String config){
        CloudSDKManager.INSTANCE.setConfigData(config);
    }


    /**
     * 给 host 使用的入口：初始化并显示 whale-sdk 登录界面。
     *
     * 该方法会：
     *  - 调用 {@link GameSDKHelper#setBaseData(String)} 设置 whale-sdk 侧的基础数据；
     *  - 调用 {@link GameSDKHelper#showLoginView()} 弹出 whale-sdk 的登录界面；
     *  - 启用云 SDK 时同时应用云配置。
     */
    public void showGameAccountSDKView(String baseData) {
        // updateSDKConfig forces useOfficialSDK on whenever the cloud SDK is on, so this guard
        // stops the view only when both switches are off.
        if (!useOfficialSDK) return;

        // 将外部传入的基础数据交给 whale-sdk 使用
        GameSDKHelper.getInstance().setBaseData(baseData);
        // 弹出 whale-sdk 的登录界面
        GameSDKHelper.getInstance().showLoginView();
        if (useCloudSDK) {
            applyCloudConfig(baseData);
        }
    }

    /**
     * The same base data feeds the cloud SDK config and the group data in SDKDataBridge, so tid
     * and gameGroupDir in the jump JSON come from the latest call here or in showCloudLogin.
     */
    public void applyCloudConfig(String baseData) {
        if (!useCloudSDK) return;

        cloudConfigData = baseData;

        CloudSDKManager.INSTANCE.setConfigData(baseData);
        LogUtil.print(TAG, baseData);
        dataBridge.setGameGroupData(baseData);
        CloudSDKManager.INSTANCE.setNotchRects(GameSDKHelper.getInstance().getNotchRectList());
    }

    /**
     * Opens the cloud SDK's panel over the activity, at path (null keeps its default page).
     */
    public void showCloudSDKPanel(Activity activity, String path) {
        CloudSDKManager.INSTANCE.openCloudPanel(activity, path);
    }

    /**
     * 接收云 SDK 所需配置数据并显示登录
     */
    public void showCloudLogin(String baseData) {
        // Runs the steps of showGameAccountSDKView and applyCloudConfig in the same order, but
        // checks neither useOfficialSDK nor useCloudSDK.
        cloudConfigData = baseData;

        GameSDKHelper.getInstance().setBaseData(baseData);
        GameSDKHelper.getInstance().showLoginView();

        CloudSDKManager.INSTANCE.setConfigData(baseData);
        LogUtil.print(TAG, baseData);
        dataBridge.setGameGroupData(baseData);
        CloudSDKManager.INSTANCE.setNotchRects(GameSDKHelper.getInstance().getNotchRectList());


    }

    /**
     * You should call this method
     * <p> when Activity on CREATE (OnCreate or onCreate first).
     *
     * @param activity 要关联的 Activity
     */
    public void init(Activity activity) {
        this.activity = activity;
        GameSDKHelper.getInstance().onGameActivityCreate(activity);
        CloudSDKManager.INSTANCE.updateLifecycleState(Lifecycle.State.CREATED);

        // Each callback except onLogout returns early while useCloudSDK is false; onLogout relies
        // on the same check inside handleSessionLogout.
        GameSDKHelper.getInstance().registerSessionCallback(new OnSessionCallback() {
            @Override
            public void onAgreementAccept() {
                if (!useCloudSDK) return;
                LogUtil.print(TAG, "onAgreementAccept");
                if (sessionListener != null) {
                    sessionListener.onAgreementAccept();
                }
            }

            @Override
            public void onLoginSuccess(UserResponse userResponse) {
                if (!useCloudSDK) return;
                LogUtil.print(TAG, "onLoginSuccess cached");
                // The user is cached before the listener and loginSuccess run, because
                // loginSuccess reads the cookie and names back from the bridge.
                dataBridge.onUserLogin(userResponse);
                if (sessionListener != null) {
                    sessionListener.onLoginSuccess(userResponse);
                }
                // The current Activity, which rebind updates.
                loginSuccess(SDKHub.this.activity);

            }

            @Override
            public void onLoginFailed() {
                if (!useCloudSDK) return;
                LogUtil.print(TAG, "onLoginFailed");
                if (sessionListener != null) {
                    sessionListener.onLoginFailed();
                }
            }

            @Override
            public void onLogout() {
                handleSessionLogout();
            }

            @Override
            public void onRegister(UserResponse userResponse) {
                if (!useCloudSDK) return;
                LogUtil.print(TAG, "onRegister");
                if (sessionListener != null) {
                    sessionListener.onRegister(userResponse);
                }
            }
        });


        LogUtil.print(TAG, "attached to " + activity.getClass().getSimpleName());
    }

    /**
     * Both SDKs' logout paths end here. With logouts at 5000 ms and 5600 ms, only the first runs,
     * since 600 is under 1000; one at 6000 ms runs again. A skipped call does not move the
     * timestamp.
     */
    private void handleSessionLogout() {
        if (!useCloudSDK) return;
        long now = System.currentTimeMillis();
        // 1 秒内的重复登出只处理一次
        if (now - lastSessionLogoutTime < 1000) {
            return;
        }
        lastSessionLogoutTime = now;
        // The cached user is cleared before the cloud SDK and the listener hear of the logout, so
        // isLoggedIn already reports false inside onLogout.
        dataBridge.onUserLogout();
        cloudLogout();
        LogUtil.print(TAG, "onLogout cleared");
        if (sessionListener != null) {
            sessionListener.onLogout();
        }
    }


    /**
     * You should call this method
     * <p> when orientation changes, which causes an Activity to be recreated.
     *
     * @param activity 新的 Activity
     */
    public void rebind(Activity activity) {
        // Reference comparison, so rebinding the same instance does nothing. The session callback
        // reads the field, so a later login reaches the new Activity.
        if (this.activity == activity) {
            return;
        }
        // Only the reference changes: neither SDK is told about the new Activity, and the session
        // callback is not registered again.
        this.activity = activity;

        LogUtil.print(TAG, "rebind to " + activity.getClass().getSimpleName());
    }

    /**
     * Each protocol asset is read on its own, so a missing or unreadable file is logged and
     * skipped without stopping the rest. readLine drops line endings and a '\n' is appended after
     * every line, so "a\r\nb" is stored as "a\nb\n".
     */
    private void loadProtocolAssets(Application app) {
        // 从 assets 读取各协议文件
        for (ProtocolType protocolType : ProtocolType.values()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(app.getAssets().open(protocolType.getAssetFileName()))
            )) {
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line).append('\n');
                }
                GameSDKHelper.getInstance().setProtocolContent(protocolType, content.toString());
                LogUtil.print(TAG, "Protocol loaded: " + protocolType.getAssetFileName());
            } catch (Exception e) {
                LogUtil.print(TAG, "Failed to load " + protocolType.getAssetFileName() + ": " + e.getMessage());
            }
        }
    }

    public void setCloudSDKCallback(CloudSDKCallback callback) {
        this.cloudSDKCallback = callback;
    }

    public void setExtraListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    /**
     * onResume and onDestroy also update the cloud SDK's lifecycle state; onPause forwards only to
     * the account helper.
     */
    public void onResume() {
        GameSDKHelper.getInstance().onGameActivityResume(activity);
        CloudSDKManager.INSTANCE.updateLifecycleState(Lifecycle.State.RESUMED);
    }

    public void onPause() {
        GameSDKHelper.getInstance().onGameActivityPause(activity);

    }

    public void onDestroy() {
        GameSDKHelper.getInstance().onGameActivityDestroy(activity);
        CloudSDKManager.INSTANCE.updateLifecycleState(Lifecycle.State.DESTROYED);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSDKHelper.getInstance().onGameActivityResult(activity, requestCode, resultCode, data);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameSDKHelper.getInstance().onGameRequestPermissionsResult(
                activity, requestCode, permissions, grantResults);
    }

    // 跨进程登录通知
    public void onGameProcessLoginSuccess(String stCookie, String userName, String nickName) {
        // Runs when either switch is on. The cookie reaches the cloud SDK only with useCloudSDK,
        // and the floating view is restored only with useOfficialSDK. The cached user in
        // SDKDataBridge is not changed, so isLoggedIn stays as it was.
        if (!useOfficialSDK && !useCloudSDK) return;
        if (activity == null) {
            LogUtil.print(TAG, "onGameProcessLoginSuccess: activity not attached, skip");
            return;
        }
        LogUtil.print(TAG, "game process loginSuccess push");

        if (useCloudSDK) {
            CloudSDKManager.INSTANCE.loginSuccess(
                    activity,
                    stCookie != null ? stCookie : "",
                    userName != null ? userName : "",
                    nickName != null ? nickName : ""
            );
            if (cloudSDKCallback != null) {
                cloudSDKCallback.updateStCookie(stCookie != null ? stCookie : "");
            }
        }
        if (useOfficialSDK) {
            restoreGameSdkFloatingView(activity);
        }
    }

    // 通过反射标记已登录并显示 GameSDKHelper 的悬浮窗
    private void restoreGameSdkFloatingView(Activity activity) {
        try {
            GameSDKHelper sdkHelper = GameSDKHelper.getInstance();
            // hasLogin is set before the view is shown, and a floating view is created only when
            // the helper has none. A reflection failure is logged, and the steps already done stay
            // in effect.
            Field hasLoginField = GameSDKHelper.class.getDeclaredField("hasLogin");
            hasLoginField.setAccessible(true);
            hasLoginField.setBoolean(sdkHelper, true);

            Field floatingViewField =
                    GameSDKHelper.class.getDeclaredField("floatingView");
            floatingViewField.setAccessible(true);
            if (floatingViewField.get(sdkHelper) == null) {
                floatingViewField.set(sdkHelper, new SDKFloatingView(activity));
            }

            Method showFloatingViewMethod =
                    GameSDKHelper.class.getDeclaredMethod("showFloatingView", Activity.class);
            showFloatingViewMethod.setAccessible(true);
            showFloatingViewMethod.invoke(sdkHelper, activity);
            LogUtil.print(TAG, "GameSDK floating view restored");
        } catch (Exception e) {
            LogUtil.print(TAG, "restoreGameSdkFloatingView error: " + e);
        }
    }

public String getCloudConfigData() {
        return cloudConfigData;
    }





    /**
     * 显示登录
     */
    public void showLoginView() {
        // With a user already cached, the cloud SDK is told of the login again right after the
        // view opens.
        if (!useCloudSDK) return;
        GameSDKHelper.getInstance().showLoginView();
        if (dataBridge.isLoggedIn()) {
            loginSuccess(activity);
        }
    }

    public UserResponse getCurrentUser() {
        return dataBridge.getCurrentUser();
    }

    public boolean isLoggedIn() {
        LogUtil.print(TAG, "isLoggedIn--" + dataBridge.isLoggedIn());
        // The bridge state is logged first, but the result is false whenever the cloud SDK is off,
        // even if a user is cached.
        if (!useCloudSDK) return false;
        return dataBridge.isLoggedIn();
    }

    public SDKDataBridge getDataBridge() {
        return dataBridge;
    }

    /**
     * 统一设置 SDK 配置。
     * - useCloudSDK：是否使用云 SDK（默认 false）
     * - useOfficialSDK：是否使用官方 SDK（默认 false）
     */
    public void updateSDKConfig(boolean useOfficialSDK, boolean useCloudSDK) {
        // 设置云 SDK 配置
        this.useCloudSDK = useCloudSDK;

        // 任一开关启用时，官方 SDK 都保持可用
        this.useOfficialSDK = useOfficialSDK || useCloudSDK;
        // A switch that ends up off hides its SDK's UI, and nothing here shows that UI again. For
        // example, (true, false) hides only the cloud controller, and (false, false) hides both.
        if (!this.useOfficialSDK) {
            GameSDKHelper.getInstance().hideFloatingView();
        }
        if (!this.useCloudSDK) {
            CloudSDKManager.INSTANCE.getController().setVisible(false);
        }
        LogUtil.print(TAG, "updateSDKConfig useOfficialSDK=" + this.useOfficialSDK + " useCloudSDK=" + this.useCloudSDK);
    }

    public String encodeAccountSession(UserResponse user) {
        return AccountSessionCodec.encode(user);
    }

    public void applyRemoteAccountSession(String jsonPayload) {
        // decode throws IllegalArgumentException for bad JSON or a blank cookie before any state
        // is touched, so a rejected payload leaves the current session in place.
        UserResponse remote = AccountSessionCodec.decode(jsonPayload);
        // A payload with the cached user's id and cookie is ignored, so repeated deliveries
        // neither reapply the session to the helper nor notify the cloud SDK again.
        if (AccountSessionCodec.sameSession(dataBridge.getCurrentUser(), remote)) {
            return;
        }
        GameSDKHelper.getInstance().applyRemoteSession(remote);
        dataBridge.onUserLogin(remote);
        if (useCloudSDK && activity != null) {
            loginSuccess(activity);
        }
    }

    public void clearRemoteAccountSession() {
        // Bypasses handleSessionLogout, so neither the one-second window nor the SessionListener
        // is involved. The helper session and the cached user are cleared even while the cloud SDK
        // is off.
        GameSDKHelper.getInstance().clearRemoteSession();
        dataBridge.onUserLogout();
        if (useCloudSDK) {
            CloudSDKManager.INSTANCE.logout();
        }
    }

    // 等同于 updateSDKConfig，保留当前官方 SDK 开关
    public void setUseCloudSDK(boolean enable) {
        updateSDKConfig(this.useOfficialSDK, enable);
    }

    public boolean getUseCloudSDK() {
        return useCloudSDK;
    }

    // 等同于 updateSDKConfig，保留当前云 SDK 开关
    public void setUseOfficialSDK(boolean enable) {
        updateSDKConfig(enable, this.useCloudSDK);
    }

    public boolean getUseOfficialSDK() {
        return useOfficialSDK;
    }



    /**
     * Every method has an empty default, so a host overrides only the events it needs; SDKHub
     * calls them only while useCloudSDK is true.
     */
    public interface SessionListener {
        default void onLoginSuccess(UserResponse user) {
        }

        default void onLoginFailed() {
        }

        default void onLogout() {
        }

        default void onRegister(UserResponse user) {
        }

        default void onAgreementAccept() {
        }
    }

    /**
     * Every method also has an empty default. The ids arrive boxed from the cloud SDK's long
     * values, and updateStCookie can receive null from loginSuccess.
     */
    public interface CloudSDKCallback {

        default void updateStCookie(String stCookie) {
        }

        default void startCloudGame(Long spaceInfoId) {
        }

        default void exitCloudAndStartGame(Long serverId) {
        }

        // 配置好云API地址
        default void setCloudApi(String cloudApi) {
        }
    }
}
