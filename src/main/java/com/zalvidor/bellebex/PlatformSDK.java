/*
 * Static holder that wires the game activity to the engine, the project behaviour and the data
 * provider. Its helpers forward to projectBehavior with the stored activity and the engine's
 * GameData. They need init, gameEngineBehavior and projectBehavior set first; if any is unset, the
 * call fails or passes a null activity.
 */
package com.zalvidor.bellebex;

import android.app.Activity;

import com.bellebex.commonlib.interfaces.ISDKDataProvider;
import com.mobile.game.sdklib.wechat.WechatDelegate;

/**
 * The game process's shared SDK state: the engine, the data provider (analytics calls), the
 * project behaviour (cloud-game views, binding to the main process) and what the device reports
 * (battery, notch). The game activity sets the engine and calls init; the process that starts the
 * game sets dataProvider and projectBehavior.
 */
public class PlatformSDK {
    public static IGameEngineBehavior gameEngineBehavior;
    public static ISDKDataProvider dataProvider;
    public static IProjectBehavior projectBehavior;
    public static boolean batteryCharging;
    public static int batteryLevel;
    public static int notchHeight;
    /** True when the server reports finished payments, so the client does not. */
    public static boolean useServerBillIn;

    private static Activity activity;
    private static WechatDelegate wechatDelegate;

    /**
     * Must run before the cloud-game helpers, which pass this activity on; until then they pass
     * null.
     */
    public static void init(Activity gameActivity, WechatDelegate delegate) {
        activity = gameActivity;
        wechatDelegate = delegate;
    }

    /** A tap on the icon tells the engine. */
    public static void showCloudGameFloatingIcon() {
        // The callback reads gameEngineBehavior when the icon is tapped, not now, so a replaced
        // engine still gets the tap.
        projectBehavior.showCloudGameFloatingIcon(activity, gameEngineBehavior.getGameData(),
                () -> gameEngineBehavior.onClickCloudGameFloatingIconEvent());
    }

    public static void dismissCloudGameFloatingIcon() {
        projectBehavior.dismissCloudGameFloatingIcon();
    }

    public static void closeCloudGameDialog() {
        projectBehavior.closeCloudGameDialog(activity, gameEngineBehavior.getGameData());
    }

    public static void umengClientFinishPay(int ret) {
        // Needs dataProvider set beforehand; the pay result is passed through unchanged.
        dataProvider.umengClientFinishPay(ret);
    }
}
