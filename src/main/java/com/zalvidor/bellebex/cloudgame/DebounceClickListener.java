/*
 * Wraps a click listener so rapid repeated taps reach it only once.
 */
package com.zalvidor.bellebex.cloudgame;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when the previous one passed on is at least INTERVAL ms old.
 */
public class DebounceClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500L;
    private final View.OnClickListener listener;
    private long lastClickTime = -1L;

    public DebounceClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // An initial lastClickTime of -1 lets the first click through. Dropped clicks don't move
        // it, so taps at 1000, 1300 and 1600 ms pass the first and the third.
        if (lastClickTime >= 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        listener.onClick(view);
    }
}
