package com.bellebex.commonlib.serice;

/**
 * The app's router, set once at start through STRouterUtil.
 */
public interface IRouter {
}
