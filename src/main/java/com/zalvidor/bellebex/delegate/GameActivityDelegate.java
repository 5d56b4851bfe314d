/*
 * Connects one game activity's lifecycle to several SDKs and the game engine. onCreate sets
 * everything up: navigation bar handling, SDKManager and PyzSDK start-up, WeChat, battery and
 * notch listeners, SDKHub session callbacks, and an EventBus subscription. Each later lifecycle
 * callback is forwarded to SDKManager and PyzSDK, and onDestroy undoes what onCreate registered.
 * The @Subscribe handlers take events arriving on the main thread and pass them into the engine's
 * game data, engine callbacks or SDKHub. State is shared through static fields on PlatformSDK
 * (engine behavior, battery, notch height), so onCreate must run before any other method here.
 */
package com.zalvidor.bellebex.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;

import com.game.sdk.lib.bean.UserResponse;
import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.event.AccountInfoEvent;
import com.mobile.game.sdklib.event.CloudApiEvent;
import com.mobile.game.sdklib.event.CloudConfigEvent;
import com.mobile.game.sdklib.event.CloudCookieEvent;
import com.mobile.game.sdklib.event.CloudStartGameEvent;
import com.mobile.game.sdklib.event.GameLogoutEvent;
import com.mobile.game.sdklib.event.LoginSuccessEvent;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.event.SDKConfigEvent;
import com.mobile.game.sdklib.event.YidunHeartBeatEvent;
import com.mobile.game.sdklib.event.YidunTokenEvent;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.wechat.IWechatListener;
import com.mobile.game.sdklib.wechat.WechatDelegate;
import com.mobile.game.sdklib.wechat.WechatReceiver;
import com.dordavia.sdk.PyzSDK;
import com.bellebex.commonlib.permission.PermissionActionHelper;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.NavigationBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.zalvidor.bellebex.IGameEngineBehavior;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.bellebex.gamedata.DmsGameData;
import com.zalvidor.bellebex.gamedata.GameData;
import com.zalvidor.bellebex.receiver.BatteryReceiver;
import com.zalvidor.bellebex.receiver.IBatteryListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivityDelegate {
    private static final String TAG = "GameActivityDelegate";
    private static final String CLOUD_GAME_FLOAT_KEY = "CLOUD_GAME_FLOAT_KEY";

    /**
     * Host activity; it serves as the Context for every SDK call and receiver registration, and
     * the delegate never replaces it.
     */
    private final Activity activity;
    private final IGameEngineBehavior engineBehavior;
    /**
     * Gate for HTP events: the heartbeat and token handlers drop events while this reports the
     * engine not ready.
     */
    private final GameEngineStateProvider engineStateProvider;
    private WechatDelegate wechatDelegate;
    private WechatReceiver wxReceiver;
    private BatteryReceiver batteryReceiver;
    /**
     * Created in onCreate and used without a null check in onResume and onWindowFocusChanged, so
     * those must not run before onCreate.
     */
    private NavigationBar navigationBar;

    public GameActivityDelegate(Activity activity,
                                IGameEngineBehavior engineBehavior,
                                GameEngineStateProvider engineStateProvider) {
        this.activity = activity;
        this.engineBehavior = engineBehavior;
        this.engineStateProvider = engineStateProvider;
    }

    /**
     * The order here matters: initWechat must come before registerWechatReceiver and
     * PlatformSDK.init, which both take the delegate it creates, and initPyzSDK must come before
     * PyzSDK.onCreate.
     */
    public void onCreate(Bundle bundle) {
        navigationBar = new NavigationBar(activity);
        SDKManager.getInstance().startInit(activity);
        GameData gameData = engineBehavior.getGameData();
        // DMS game data also reports a display version name to the crash SDK, while any other
        // GameData reports only the agent id as the channel.
        if (gameData instanceof DmsGameData) {
            DmsGameData dmsGameData = (DmsGameData) gameData;
            SDKManager.getInstance().onEvent(activity,
                    SDKEvent.BUGLY_SET_DATA,
                    dmsGameData.getAgentId(),
                    dmsGameData.getShowVerName());
        } else {
            SDKManager.getInstance().onEvent(activity,
                    SDKEvent.BUGLY_SET_CHANNEL,
                    engineBehavior.getGameData().getAgentId());
        }
        SDKManager.getInstance().onActivityCreate(activity, bundle);
        initWechat();
        registerBatteryReceiver();
        registerWechatReceiver();
        initNotchScreen();

        // 设置引擎行为到 PlatformSDK
        PlatformSDK.gameEngineBehavior = engineBehavior;

        // 注册 SDKHub 的游戏侧回调
        SDKHub.getInstance().setExtraListener(new SDKHub.SessionListener() {
            @Override
            public void onLoginSuccess(UserResponse userResponse) {
                // 游戏进程中收到登录成功，将编码后的 session 通知主进程
                LogUtil.print(TAG, "game SDKHub onLoginSuccess -> main process");
                // The same encoded session goes to the engine and to the data provider, so both
                // see the new login together.
                engineBehavior.onLoginResult(SDKHub.getInstance().encodeAccountSession(userResponse));
                PlatformSDK.dataProvider.onAccountSessionChanged(
                        SDKHub.getInstance().encodeAccountSession(userResponse)
                );
            }

            @Override
            public void onLogout() {
                LogUtil.print(TAG, "game SDKHub onLogout -> engine onLogout");
                engineBehavior.onLogout();
                PlatformSDK.dataProvider.onAccountSessionCleared();
            }
        });

        // Cloud game setup and the AIDL binding take the activity; the binding is released in
        // onDestroy through unBindAIDLService.
        PlatformSDK.projectBehavior.initCloudGameManager(activity, engineBehavior);

        PlatformSDK.projectBehavior.bindAIDLService(activity);

        PlatformSDK.init(activity, wechatDelegate);

        // Registered after the SDK setup above, so subscriber methods cannot fire before engine
        // behavior and WechatDelegate are in place.
        EventBus.getDefault().register(this);
        // The bundle is null on first launch. After recreation, the flag saved by
        // onSaveInstanceState restores the cloud game floating icon when it was showing.
        if (bundle != null && bundle.getBoolean(CLOUD_GAME_FLOAT_KEY, false)) {
            PlatformSDK.showCloudGameFloatingIcon();
        }

        initPyzSDK();
        PyzSDK.getInstance().onCreate(bundle);
    }

    /**
     * Builds a JSON config from the engine's game data and passes it as a string to PyzSDK.init.
     * If a put fails, the exception is swallowed and init is skipped entirely.
     */
    private void initPyzSDK() {
        try {
            JSONObject config = new JSONObject();
            config.put("WechatAPPID", engineBehavior.getGameData().getWxAppId());
            config.put("AgentID", engineBehavior.getGameData().getAgentId());
            config.put("ProductKey", engineBehavior.getGameData().getProductKey());
            config.put("ProductCode", engineBehavior.getGameData().getProductCode());
            config.put("appId", engineBehavior.getGameData().getAppId());
            PyzSDK.getInstance().init(activity, config.toString());
        } catch (JSONException ignored) {
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves whether the cloud float view is visible, so onCreate can show it again after the
        // activity is recreated.
        outState.putBoolean(CLOUD_GAME_FLOAT_KEY, PlatformSDK.projectBehavior.isShowCloudGameFloatView());
    }

    public void onStart() {
        SDKManager.getInstance().onActivityStart(activity);
        PyzSDK.getInstance().onStart();
    }

    public void onPause() {
        SDKManager.getInstance().onActivityPause(activity);
        PyzSDK.getInstance().onPause();
    }

    public void onStop() {
        SDKManager.getInstance().onActivityStop(activity);
        PyzSDK.getInstance().onStop();
    }

    public void onRestart() {
        PyzSDK.getInstance().onRestart();
    }

    /**
     * Teardown mirrors onCreate: receivers, EventBus, the AIDL binding and cloud game UI are
     * released before PyzSDK is told.
     */
    public void onDestroy() {
        SDKManager.getInstance().onActivityDestroy(activity);
        if (wxReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered; the exception is only
            // logged, so the remaining teardown still runs.
            try {
                activity.unregisterReceiver(wxReceiver);
            } catch (Exception e) {
                LogUtil.print(TAG, "unregister wxReceiver error: " + e.getMessage());
            }
        }
        if (batteryReceiver != null) {
            try {
                activity.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                LogUtil.print(TAG, "unregister batteryReceiver error: " + e.getMessage());
            }
        }
        // The isRegistered guard keeps a second onDestroy, or one after a failed onCreate, from
        // throwing in EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        PlatformSDK.projectBehavior.unBindAIDLService(activity);
        PlatformSDK.dismissCloudGameFloatingIcon();
        PlatformSDK.closeCloudGameDialog();
        PyzSDK.getInstance().onDestroy();
    }

    public void onResume() {
        // Always passes true on resume, so navigation bar handling is reapplied even if no focus
        // change callback follows.
        navigationBar.onWindowFocusChanged(true);
        SDKManager.getInstance().onActivityResume(activity);
        PyzSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        PyzSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PermissionActionHelper sees every activity result first, and PyzSDK also receives the
        // same result afterwards.
        PermissionActionHelper.handleActivityResult(activity, requestCode, resultCode, data);
        PyzSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        PyzSDK.getInstance().onBackPressed();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        navigationBar.onWindowFocusChanged(hasFocus);
        PyzSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * The delegate is created before the receiver that depends on it and is never rebuilt later.
     */
    private void initWechat() {
        wechatDelegate = new WechatDelegate();
        wechatDelegate.init(activity, engineBehavior.getGameData().getWxAppId());
    }

    /**
     * Broadcasts on the three WeChat actions reach WechatReceiver, which works with the delegate
     * and reports back through the listener; each callback is passed straight to the engine.
     */
    private void registerWechatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mobile.game.wechat.auth");
        intentFilter.addAction("com.mobile.game.wechat.pay");
        intentFilter.addAction("com.mobile.game.wechat.share");
        wxReceiver = new WechatReceiver(wechatDelegate, new IWechatListener() {
            @Override
            public void onWeChatShare() {
                engineBehavior.onWeChatShare(true);
            }

            @Override
            public void onWechatAuthResult(int errCode, String state) {
                engineBehavior.onWechatAuthResult(errCode, state);
            }

            @Override
            public void onWechatPayResponse(int errCode, String payJson, boolean isServerPay) {
                // WeChat pay results keep the server-pay flag from the receiver, while EventBus
                // pay results in handlePayResult always pass true.
                engineBehavior.onPayResult(errCode, payJson, isServerPay);
            }
        });
        // RECEIVER_NOT_EXPORTED exists from API 33; with it the receiver gets only this app's
        // broadcasts, and older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(wxReceiver, intentFilter);
        }
    }

    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
        // soon as it is registered.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver(new IBatteryListener() {
            @Override
            public void onBatteryLevelChanged(int level, int scale, boolean isCharging) {
                // Only level and charging state are stored; scale is dropped, so
                // PlatformSDK.batteryLevel is the raw level, not a percentage.
                PlatformSDK.batteryCharging = isCharging;
                PlatformSDK.batteryLevel = level;
            }
        });
        activity.registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Lets content draw into the notch area, then stores a notch value in PlatformSDK.notchHeight
     * asynchronously through the callback.
     */
    private void initNotchScreen() {
        NotchScreenManager.getInstance().setDisplayInNotch(activity);
        NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    // Each rect overwrites the field, so with several notch rects the last rect's
                    // right edge is the value kept.
                    for (Rect notchRect : notchScreenInfo.notchRects) {
                        PlatformSDK.notchHeight = notchRect.right;
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayResult(PayEvent event) {
        LogUtil.print(TAG, "pay result: " + event.toString());
        // The engine receives 12 when isPayResult is true and 13 otherwise, and the message and
        // true server-pay flag are passed unchanged.
        engineBehavior.onPayResult(event.isPayResult() ? 12 : 13, event.getPayMessage(), true);
        // Reports only when bill-in is client-side and isPayResult() is true. Channel 1 reports
        // 21, channel 2 reports 30, and any other channel reports nothing.
        if (!PlatformSDK.useServerBillIn && event.isPayResult()) {
            if (event.getPayChannel() == 1) {
                LogUtil.print(TAG, "ali pay success and report to umeng finish pay");
                PlatformSDK.umengClientFinishPay(21);
            } else if (event.getPayChannel() == 2) {
                PlatformSDK.umengClientFinishPay(30);
                LogUtil.print(TAG, "wechat pay success and report to umeng finish pay");
            }
        }
    }

    /**
     * 引擎可接收事件时，将 HTP 心跳数据转发给引擎。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleYidunHeartData(YidunHeartBeatEvent event) {
        // Events that arrive before the engine is ready are dropped, not queued.
        if (engineStateProvider.isGameEngineReadyForEvents()) {
            // The info string is turned into bytes with the platform default charset, and the byte
            // length is passed next to the array, with the crypt info sent the same way.
            engineBehavior.onHTPHeartBeat(
                    event.getInfo().getBytes().length,
                    event.getInfo().getBytes(),
                    event.getCryptInfo().length,
                    event.getCryptInfo()
            );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleYidunToken(YidunTokenEvent event) {
        // Dropped like heartbeats while the engine is not ready, so a token received too early is
        // lost.
        if (engineStateProvider.isGameEngineReadyForEvents()) {
            engineBehavior.onHTPToken(event.getToken());
        }
    }

    /**
     * 开始运行云游
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloudStartGame(CloudStartGameEvent event) {
        LogUtil.print(TAG, "cloud startGame spaceInfoId=" + event.getSpaceInfoId());
        // The space id is narrowed to int and stored as the cloud device id before the floating
        // icon event starts the cloud game.
        engineBehavior.getGameData().setCloudDeviceId((int) event.getSpaceInfoId());
        engineBehavior.onClickCloudGameFloatingIconEvent();
    }

    /**
     * 更新cookie
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloudCookie(CloudCookieEvent event) {
        LogUtil.print(TAG, "cloud updateStCookie");
        engineBehavior.getGameData().setCookieStr(event.getCookie());
    }

    /**
     * 更新云游 api 地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloudApi(CloudApiEvent event) {
        LogUtil.print(TAG, "cloud setCloudApi url=" + event.getUrl());
        engineBehavior.getGameData().setCloudApi(event.getUrl());
    }

    /**
     * 更新账户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAccountInfo(AccountInfoEvent event) {
        LogUtil.print(TAG, "main update accountInfo");
        // Stores the account JSON in game data as is; the engine is not notified here.
        engineBehavior.getGameData().setAccountInfo(event.getAccountJson());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGameLogout(GameLogoutEvent event) {
        LogUtil.print(TAG, "main logout -> engine onLogout");
        // Only the engine is notified; unlike SDKHub's onLogout, the data provider's session is
        // not cleared here.
        engineBehavior.onLogout();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginSuccess(LoginSuccessEvent event) {
        LogUtil.print(TAG, "main loginSuccess push -> restore SDK UI");
        // Replays the main process login into SDKHub in this process using cookie, user name and
        // nickname.
        SDKHub.getInstance().onGameProcessLoginSuccess(
                event.getStCookie(),
                event.getUserName(),
                event.getNickName()
        );
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloudConfig(CloudConfigEvent event) {
        LogUtil.print(TAG, "main updateConfig push");
        SDKHub.getInstance().updateConfig(event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSDKConfig(SDKConfigEvent event) {
        LogUtil.print(TAG, "main update SDK config");

        // Read before updateSDKConfig, so the event can compare the new setting against the prior
        // one.
        boolean useCloudBeforeUpdate = SDKHub.getInstance().getUseCloudSDK();

        SDKHub.getInstance().updateSDKConfig(
                event.isUseOfficialSDK(),
                event.isUseCloudSDK()
        );

        // enterGame is called only when the event's check against the prior setting passes.
        if (event.enablesCloudSDKFrom(useCloudBeforeUpdate)) {
            SDKHub.getInstance().enterGame();
        }
    }
}
