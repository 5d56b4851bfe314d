/*
 * Project-specific operations the game activity calls, mostly through PlatformSDK's static
 * helpers, which pass in the current activity and the engine's GameData.
 */
package com.zalvidor.bellebex;

import android.app.Activity;

import com.bellebex.commonlib.interfaces.ICallBack;
import com.zalvidor.bellebex.gamedata.GameData;

/**
 * The project's cloud-game views and its binding to the main process, as the game activity uses
 * them (see PlatformSDK.projectBehavior).
 */
public interface IProjectBehavior {
    void initCloudGameManager(Activity activity, IGameEngineBehavior engineBehavior);

    void closeCloudGameDialog(Activity activity, GameData gameData);

    /**
     * PlatformSDK passes a callBack that reports a tap on the icon to the engine.
     */
    void showCloudGameFloatingIcon(Activity activity, GameData gameData, ICallBack callBack);

    void dismissCloudGameFloatingIcon();

    boolean canShowCloudFloatingIcon();

    void showCloudGameResultMessage(Activity activity, String message);

    void showStartCloudGameView(Activity activity, boolean isShowLoading, String enterText);

    int getCloudDeviceId(GameData gameData);

    boolean useTokenLoginFailureIsOpenLoginGUI();

    String getCloudGameUrl(GameData gameData);

    void bindAIDLService(Activity activity);

    void unBindAIDLService(Activity activity);

    boolean isShowCloudGameFloatView();
}
