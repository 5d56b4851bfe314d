/*
 * Handler contract for game lifecycle events, account info lookups and account session changes.
 */
package com.zalvidor.service;

public interface IGameMainProcessHandler {

    void onGameEnter();

    void onGameConnected();

    void onGameExit();

    void enterGameScene();

    String getAccountInfo();

    void onAccountSessionChanged(String sessionJson);

    void onAccountSessionCleared();
}
