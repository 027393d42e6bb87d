package com.solleren.app.ui.screens.settings

import androidx.compose.runtime.Composable

/** 语义色 - 快捷点缀色：静态（非悬浮） */
private val staticPaletteContent: @Composable () -> Unit =
    { CompactPaletteContent(liftOnFullHover = false, selectedIsPrimary = true) }

/** 语义色 - 快捷点缀色：悬浮放大 */
private val hoverPaletteContent: @Composable () -> Unit =
    { CompactPaletteContent(liftOnFullHover = true, selectedIsPrimary = true) }
