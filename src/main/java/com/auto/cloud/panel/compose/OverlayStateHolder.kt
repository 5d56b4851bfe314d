/*
 * Process-wide overlay mode held in Compose state, starting at FLOAT; composables that read it
 * recompose when it changes.
 */
package com.auto.cloud.panel.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object OverlayStateHolder {
    /** 当前显示状态 */
    var state by mutableStateOf(OverlayState.FLOAT)
}
