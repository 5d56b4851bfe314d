/*
 * Single test a caller applies to each delegate; true keeps it.
 */
package com.mobile.game.sdklib.third;

/**
 * Picks registered delegates for SDKManagerExt's queries.
 */
public interface IDelegateFilter {
    boolean doFilter(IThirdSDKDelegate delegate);
}
