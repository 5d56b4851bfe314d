/*
 * Turns battery broadcasts into level, scale and charging state for one listener.
 */
package com.zalvidor.bellebex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands each ACTION_BATTERY_CHANGED broadcast to its listener.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private final IBatteryListener listener;

    public BatteryReceiver(IBatteryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each extra reads -1 when absent, and an unknown status counts as not charging.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // For example, level 45 of scale 100 is 45 percent; the listener does the division.
        listener.onBatteryLevelChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1),
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
    }
}
