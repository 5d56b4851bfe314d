/*
 * Supplies empty start, cancel and repeat callbacks, so subclasses only need to implement
 * onAnimationEnd.
 */
package com.game.sdk.lib.widget

import android.animation.Animator

abstract class DefaultAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
