/*
 * Shared ARGB color constants for the mine screens; the text colors reuse Compose's built-in white
 * and gray.
 */
package com.solleren.app.ui.mine

import androidx.compose.ui.graphics.Color

/**
 * 颜色常量
 */
object MineColors {
    /**
     * The coupon list's button border uses this same RGB with 0xBF alpha.
     */
    val Primary = Color(0xFFF163AC)
    val Background = Color(0xFF0E0E0E)
    val Surface = Color(0xFF1A1A1A)
    val SurfaceDark = Color(0xFF2A2A2A)
    val SurfaceLight = Color(0xFF3A3A3A)

    val TextPrimary = Color.White
    val TextSecondary = Color.Gray
    val Disabled = Color(0xFF666666)

    val Success = Color(0xFF4CAF50)
    val Error = Color(0xFFFF5252)
    val Warning = Color(0xFFFFA500)
    val Info = Color(0xFF2196F3)
}
