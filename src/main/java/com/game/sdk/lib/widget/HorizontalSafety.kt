package com.game.sdk.lib.widget

/**
 * 水平安全区域
 */
internal data class HorizontalSafety(
    val left: Int,
    val right: Int,
)
