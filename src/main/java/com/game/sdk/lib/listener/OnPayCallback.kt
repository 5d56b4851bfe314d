/*
 * A listener with a single method that carries no detail on why the payment failed.
 */
package com.game.sdk.lib.listener

/**
 * Told when a payment cannot be made.
 */
interface OnPayCallback {
    fun onPayFailed()
}
