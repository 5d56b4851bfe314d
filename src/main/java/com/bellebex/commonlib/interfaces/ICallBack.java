/*
 * A callback with no arguments and no result, for code that only needs to be told to run.
 */
package com.bellebex.commonlib.interfaces;

public interface ICallBack {
    void call();
}
