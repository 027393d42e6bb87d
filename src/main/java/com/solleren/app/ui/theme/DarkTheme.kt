package com.solleren.app.ui.theme

import androidx.compose.runtime.compositionLocalOf

/** Whether the screens draw in dark mode; the root screen provides it from the theme setting. */
val LocalIsDarkTheme = compositionLocalOf { false }

/** The same local under the name SyncScreen reads. */
val localIsDarkTheme
    @JvmName("localIsDarkTheme") get() = LocalIsDarkTheme

