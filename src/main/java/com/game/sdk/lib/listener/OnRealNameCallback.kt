/*
 * Signals one of two outcomes without passing any data.
 */
package com.game.sdk.lib.listener

/**
 * Result of polling the real-name status.
 */
interface OnRealNameCallback {
    fun onSetSuccess()

    fun onSetFailed()
}
