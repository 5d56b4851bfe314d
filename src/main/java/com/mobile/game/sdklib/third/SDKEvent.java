/*
 * Events a delegate's onEvent receives. Each delegate acts on the ones it knows and lets the rest
 * fall to its default case, which does nothing.
 */
package com.mobile.game.sdklib.third;

/**
 * The events SDKManager hands to every initialised delegate.
 */
public enum SDKEvent {
    INIT,
    LOGIN,
    REGISTER,
    PAY,
    PAY_FINISH,
    PAY_FINISH_BY_SERVER,
    CREATE_ROLE,
    LOGOUT,
    SET_ROLE_INFO,
    TOUCH_EVENT,
    BUGLY_SET_CHANNEL,
    BUGLY_SET_DATA,
    BUGLY_TEST_CRASH,
    SET_CUSTOME_DATA,
    ENTER_GAME_ACTIVITY
}
