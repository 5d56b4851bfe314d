package com.zalvidor.main.acivity;

import com.bellebex.commonlib.serice.IRouter;

/**
 * The app's router, handed to STRouterUtil at start.
 */
public class STRouterImpl implements IRouter {
}
