/*
 * Links the main process's SDKHub with the game process in both directions. Calls from the game
 * arrive through IGameMainProcessHandler and go straight to the SDKHub singleton. SDKHub's cloud,
 * login and logout callbacks go back to the game through YtGameService's static notify* methods.
 * The handler keeps no state of its own and reads everything from SDKHub when it is needed, so
 * onGameConnected can replay settings that SDKHub already holds when a game attaches.
 */
package com.zalvidor.main;

import android.content.Intent;

import com.bellebex.commonlib.utils.LogUtil;
import com.game.sdk.lib.bean.UserResponse;
import com.mobile.game.cloud.sdk.CloudApiReplay;
import com.mobile.game.cloud.sdk.GameGroupData;
import com.mobile.game.cloud.sdk.SDKHub;
import com.zalvidor.game.dms.activity.DMSGameActivity;
import com.zalvidor.game.dms.activity.HookType;
import com.zalvidor.service.IGameMainProcessHandler;
import com.zalvidor.service.YtGameService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The main process's side of the link to the game process: what the game reports through
 * YtGameService is applied to SDKHub, and SDKHub's cloud callbacks, login and logout are handed on
 * to the game through YtGameService's notify* methods.
 */
public class MainProcessHandler implements IGameMainProcessHandler, SDKHub.CloudSDKCallback, SDKHub.SessionListener {

    @Override
    public void onGameEnter() {
        SDKHub.getInstance().enterGame();
    }

    /** The SDK switches, and a cloud API set before the game connected, are sent to it now. */
    @Override
    public void onGameConnected() {
        // Runs on every connection, so a game that connects again gets the current switches again.
        YtGameService.notifyUpdateSDKConfig(SDKHub.getInstance().getUseOfficialSDK(), SDKHub.getInstance().getUseCloudSDK());
        String cloudApi = CloudApiReplay.nonEmpty(SDKHub.getInstance().getDataBridge().getCloudData().getCloudApi());
        // A null from nonEmpty means nothing is sent here; later changes arrive through
        // setCloudApi.
        if (cloudApi != null) {
            YtGameService.notifySetCloudApi(cloudApi);
        }
    }

    @Override
    public void onGameExit() {
        SDKHub.getInstance().exitGame();
    }

    @Override
    public void enterGameScene() {
        SDKHub.getInstance().enterGameScene();
    }

    @Override
    public String getAccountInfo() {
        return SDKHub.getInstance().getDataBridge().getAccountInfo();
    }

    @Override
    public void onAccountSessionChanged(String sessionJson) {
        SDKHub.getInstance().applyRemoteAccountSession(sessionJson);
    }

    @Override
    public void onAccountSessionCleared() {
        SDKHub.getInstance().clearRemoteAccountSession();
    }

    @Override
    public void startCloudGame(Long spaceInfoId) {
        YtGameService.notifyStartCloudGame(spaceInfoId);
    }

    /**
     * The cloud panel leaves the cloud for the game: the game activity starts in its own process
     * with the jump JSON's values as extras, each under its key.
     */
    @Override
    public void exitCloudAndStartGame(Long serverId) {
        BaseApplication app = BaseApplication.getInstance();
        String jumpJson = SDKHub.getInstance().getDataBridge().buildJumpToGameJson(app.getWechatAppId(),
                String.valueOf(GameGroupData.fromJson(SDKHub.getInstance().getCloudConfigData()).getAgentId()),
                SoVersion.getInstance().getSoVerName(), HookType.UseApkVersion.ordinal(),
                Config.getInstance().getProductKey(), Config.getInstance().getProductCode());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        Intent intent = new Intent(app, DMSGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            JSONObject json = new JSONObject(jumpJson);
            // Integers and booleans keep their type, and every other value becomes its string
            // form, including longs, doubles, nested objects and JSON null. For
            // {"a":1,"b":true,"c":2.5} the extras are int 1, boolean true and the string "2.5".
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (int) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (boolean) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            LogUtil.printExceptionInfo("MainProcessHandler", "jump json error: ", e);
        }
        // serverId is only logged; nothing in the intent carries it.
        LogUtil.print("MainProcessHandler", "exitCloudAndStartGame serverId=" + serverId);
        app.startActivity(intent);
    }

    @Override
    public void updateStCookie(String stCookie) {
        YtGameService.notifyUpdateCookie(stCookie);
    }

    @Override
    public void setCloudApi(String cloudApi) {
        YtGameService.notifySetCloudApi(cloudApi);
    }

    @Override
    public void onLoginSuccess(UserResponse user) {
        // Only the cookie and the two names cross to the game; the rest of UserResponse stays in
        // this process.
        YtGameService.notifyLoginSuccess(user.getStCookie(), user.getUserName(), user.getNickName());
    }

    @Override
    public void onLogout() {
        YtGameService.notifyLogout();
    }
}
