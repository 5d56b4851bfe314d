package com.game.sdk.lib.bean

/**
 * Real-name status of the account. code: 0 none, 1 verified, 2 pending, any other failed (msg says why).
 */
class RealNameResponse(val code: Int, val msg: String?, val trueName: String?, val idCard: String?)
