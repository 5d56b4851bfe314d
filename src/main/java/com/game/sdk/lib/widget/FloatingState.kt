package com.game.sdk.lib.widget

/**
 * SDK浮窗状态
 */
internal enum class FloatingState {
    /**
     * Reordering these constants changes their ordinals and compareTo results.
     */
    HIDDEN,         //隐藏
    SHOWN,          //显示
    ACTION_SHOWN,   //横向滑动中
    DRAG,           //是否正在拖动中
    REMOVE,         //是否正在移除中
}
