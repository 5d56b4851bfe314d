package com.auto.cloud.panel.compose

/** 当前显示状态 */
enum class OverlayState { FLOAT, PANEL }
