/*
 * Adapts the engine's project hooks to a shared CloudGameManager singleton and the SDKHub cloud
 * callback, and optionally forwards service binding to an AidlServiceManager. initCloudGameManager
 * wires the activity, the SDK callback and the start listener so that SDK events write into the
 * engine's GameData and trigger engine handlers. The show and close methods read the cloud device
 * id from GameData to decide whether to act, then post the CloudGameManager view call onto the
 * activity's UI thread. Each method that takes an Activity returns without effect when it is null.
 */
package com.mobile.game.core;

import android.app.Activity;

import com.mobile.game.cloud.sdk.SDKHub;
import com.bellebex.commonlib.interfaces.ICallBack;
import com.zalvidor.service.AidlServiceManager;
import com.zalvidor.bellebex.IGameEngineBehavior;
import com.zalvidor.bellebex.IProjectBehavior;
import com.zalvidor.bellebex.cloudgame.CloudGameManager;
import com.zalvidor.bellebex.cloudgame.StartCloudGameListener;
import com.zalvidor.bellebex.gamedata.GameData;

public class CommonProjectBehavior implements IProjectBehavior {
    /**
     * May be null; the bind and unbind methods check for that and then do nothing.
     */
    private final AidlServiceManager aidlServiceManager;

    /**
     * Builds an instance with no AIDL service, so bindAIDLService and unBindAIDLService become
     * no-ops.
     */
    public CommonProjectBehavior() {
        this(null);
    }

    public CommonProjectBehavior(AidlServiceManager aidlServiceManager) {
        this.aidlServiceManager = aidlServiceManager;
    }

    /**
     * Hands the activity to CloudGameManager as a weak reference and installs two SDK callbacks
     * plus a start listener, all closing over engineBehavior. Installing them again replaces the
     * earlier ones on those singletons.
     */
    @Override
    public void initCloudGameManager(Activity activity, IGameEngineBehavior engineBehavior) {
        CloudGameManager.getInstance().setActivityWeakReference(activity);
        SDKHub.getInstance()
                .setCloudSDKCallback(new SDKHub.CloudSDKCallback() {
                    // Stores the device id in GameData before notifying the engine, so the
                    // engine's click handler can read the new id. Long values outside int range
                    // are truncated by intValue.
                    @Override
                    public void startCloudGame(Long deviceId) {
                        engineBehavior.getGameData().setCloudDeviceId(deviceId.intValue());
                        engineBehavior.onClickCloudGameFloatingIconEvent();
                    }

                    @Override
                    public void updateStCookie(String cookie) {
                        engineBehavior.getGameData().setCookieStr(cookie);
                    }
                });
        // Forwards CloudGameManager's start signal to the engine without touching GameData.
        CloudGameManager.getInstance().setListener(new StartCloudGameListener() {
            @Override
            public void onStart() {
                engineBehavior.onStartCloudGame();
            }
        });
    }

    /**
     * A negative device id means no cloud device is set, so there is no dialog to dismiss.
     */
    @Override
    public void closeCloudGameDialog(Activity activity, GameData gameData) {
        // The dialog is dismissed on the UI thread because Android views may only be touched from
        // that thread.
        if (gameData.getCloudDeviceId() < 0 || activity == null) {
            return;
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        CloudGameManager.getInstance().dismissTipDialog();
                    }
                });
    }

    /**
     * && binds tighter than ||, so this returns only when the activity is null or when the id is
     * -1 and cloud games are unsupported. With id -1 and support true, or id 5 and support false,
     * the icon is still shown.
     */
    @Override
    public void showCloudGameFloatingIcon(
            Activity activity, GameData gameData, ICallBack callBack) {
        if (gameData.getCloudDeviceId() == -1 && !gameData.isSupportCloudGame() || activity == null) {
            return;
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        CloudGameManager.getInstance().showFloatingView(callBack);
                    }
                });
    }

    @Override
    public void dismissCloudGameFloatingIcon() {
        CloudGameManager.getInstance().dismissFloatingView();
    }

    /**
     * Fixed to false, so callers asking this class never get a go-ahead to show the icon.
     */
    @Override
    public boolean canShowCloudFloatingIcon() {
        return false;
    }

    @Override
    public void showCloudGameResultMessage(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        CloudGameManager.getInstance().showResult(message);
                    }
                });
    }

    @Override
    public void showStartCloudGameView(
            Activity activity, boolean isShowLoading, String enterText) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        CloudGameManager.getInstance().showStartView(isShowLoading, enterText);
                    }
                });
    }

    @Override
    public int getCloudDeviceId(GameData gameData) {
        return gameData.getCloudDeviceId();
    }

    /**
     * Fixed to false, so a failed token login is never reported as needing the login GUI.
     */
    @Override
    public boolean useTokenLoginFailureIsOpenLoginGUI() {
        return false;
    }

    /**
     * The URL is whatever GameData holds as its cloud API value.
     */
    @Override
    public String getCloudGameUrl(GameData gameData) {
        return gameData.getCloudApi();
    }

    @Override
    public void bindAIDLService(Activity activity) {
        if (this.aidlServiceManager != null) {
            this.aidlServiceManager.bindService(activity);
        }
    }

    @Override
    public void unBindAIDLService(Activity activity) {
        if (this.aidlServiceManager != null) {
            this.aidlServiceManager.unbindService(activity);
        }
    }

    /**
     * Reads the current flag from the shared CloudGameManager, not from GameData.
     */
    @Override
    public boolean isShowCloudGameFloatView() {
        return CloudGameManager.getInstance().isShowCloudGameFloatView();
    }
}
