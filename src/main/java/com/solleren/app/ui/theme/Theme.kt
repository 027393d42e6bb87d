/*
 * One fixed dark color scheme is built from the color values here, and both theme composables
 * apply it through MaterialTheme. No light scheme exists, so every screen wrapped in either theme
 * gets the same colors.
 */
package com.solleren.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 主题色
val primary = Color(0xFFF163AC)
val gray = Color.Gray

val Background = Color(0xFF0E0E0E)
val Surface = Color(0xFF1A1A1A)
val TextPrimary = Color.White
val TextSecondary = Color.Gray

/**
 * Reuses primary, Background, Surface and the text colors, so code using those values directly
 * matches the scheme.
 */
private val AixvColorScheme = darkColorScheme(
    primary = primary,
    onPrimary = Color.White,
    secondary = Color(0xFFFF4B8C),
    onSecondary = Color.White,
    background = Background,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceVariant = Color(0xFF2A2A2A),
    onSurfaceVariant = TextSecondary,
    error = Color(0xFFFF5252)
)

/**
 * 应用主题：深色背景，粉色主题色
 */
@Composable
fun AixvTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AixvColorScheme,
        content = content
    )
}

/**
 * 独立页面（修改密码、发帖等）使用的主题，与 AixvTheme 相同
 */
@Composable
fun QianTaiTheme(content: @Composable () -> Unit) {
    // Delegating means any change to AixvTheme also applies here.
    AixvTheme(content)
}
