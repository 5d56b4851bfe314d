/*
 * Callback for battery changes; any value the broadcast lacks arrives as -1.
 */
package com.zalvidor.bellebex.receiver;

public interface IBatteryListener {
    /**
     * level is out of scale; isCharging is also true when the battery is full on power.
     */
    void onBatteryLevelChanged(int level, int scale, boolean isCharging);
}
