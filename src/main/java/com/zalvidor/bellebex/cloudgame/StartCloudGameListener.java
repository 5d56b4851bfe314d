/*
 * Single callback that CloudGameManager.startGame forwards to when a listener is set.
 */
package com.zalvidor.bellebex.cloudgame;

/**
 * Told when the start button of the cloud-game start view is pressed.
 */
public interface StartCloudGameListener {
    void onStart();
}
