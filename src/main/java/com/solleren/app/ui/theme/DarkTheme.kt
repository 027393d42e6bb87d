package com.solleren.app.ui.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/** Whether the screens draw in dark mode; the root screen provides it from the theme setting. */
val LocalIsDarkTheme = compositionLocalOf { false }

/** The same local under the name SyncScreen reads. */
val localIsDarkTheme
    @JvmName("localIsDarkTheme") get() = LocalIsDarkTheme

/** Theme colour of selected items (bottom navigation). */
val primary = Color(0xFFFF4B8C)

/** Colour of unselected items (bottom navigation). */
val gray = Color.Gray
