/*
 * Readiness check the game activity implements; false means engine events are discarded.
 */
package com.zalvidor.bellebex.delegate;

/**
 * Told by the game activity: events for the engine are dropped while this answers false.
 */
public interface GameEngineStateProvider {
    boolean isGameEngineReadyForEvents();
}
