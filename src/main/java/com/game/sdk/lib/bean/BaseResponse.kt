package com.game.sdk.lib.bean

/**
 * The envelope every API call returns: {"isSuccess": true, "code": 0, "msg": "...", "entity": {...}}.
 * `out` lets a BaseResponse<X> stand where a BaseResponse<X?> is expected.
 */
class BaseResponse<out T>(val isSuccess: Boolean, val code: Int, val msg: String?, val entity: T?)
