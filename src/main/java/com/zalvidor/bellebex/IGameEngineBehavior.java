/*
 * Engine side of the SDK. PlatformSDK keeps the active engine in gameEngineBehavior, and its
 * GameData is what the cloud-game views and the project behaviour receive.
 */
package com.zalvidor.bellebex;

import com.zalvidor.bellebex.gamedata.GameData;

/**
 * What the game engine is told: each engine (e.g. DMSGameEngineBehavior for Unity) turns these
 * calls into messages to its own game code.
 */
public interface IGameEngineBehavior {
    GameData getGameData();

    void onPayResult(int result, String retcode, boolean isSandBox);

    void onWeChatShare(boolean succeed);

    void onWechatAuthResult(int code, String openId);

    void onHTPHeartBeat(int levelID, byte[] heartbeat, int selfIndex, byte[] syncbuffer);

    void onHTPToken(String token);

    void onStartCloudGame();

    void onClickCloudGameFloatingIconEvent();

    void onLoginResult(String value);

    void onSwitchAccount(String data);

    void onLogout();

    void onExit();
}
