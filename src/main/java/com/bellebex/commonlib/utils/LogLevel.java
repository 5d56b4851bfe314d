/*
 * Levels are compared by their position in the enum.
 */
package com.bellebex.commonlib.utils;

/**
 * Log levels from the most to the least verbose.
 */
public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, SAFETY, ERROR;

    // A line passes when its level is at or above the current one.
    public boolean isAllowed(LogLevel currentLevel) {
        // With current WARN, ERROR passes (5 >= 3) but DEBUG does not (1 < 3).
        return ordinal() >= currentLevel.ordinal();
    }
}
