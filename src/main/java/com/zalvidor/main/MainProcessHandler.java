package com.zalvidor.main;

import com.game.sdk.lib.bean.UserResponse;
import com.mobile.game.cloud.sdk.CloudApiReplay;
import com.mobile.game.cloud.sdk.SDKHub;
import com.zalvidor.service.IGameMainProcessHandler;
import com.zalvidor.service.YtGameService;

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

    /** A cloud API set before the game connected is sent to it now. */
    @Override
    public void onGameConnected() {
        String cloudApi = CloudApiReplay.nonEmpty(SDKHub.getInstance().getDataBridge().getCloudData().getCloudApi());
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
        YtGameService.notifyLoginSuccess(user.getStCookie(), user.getUserName(), user.getNickName());
    }

    @Override
    public void onLogout() {
        YtGameService.notifyLogout();
    }
}
