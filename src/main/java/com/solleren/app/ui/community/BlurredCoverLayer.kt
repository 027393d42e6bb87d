package com.solleren.app.ui.community

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.TileMode

/** 模糊蒙层用的 graphicsLayer 块（用 Modifier.graphicsLayer { } 调用） */
internal val blurredCoverLayer: GraphicsLayerScope.() -> Unit = {
    renderEffect = BlurEffect(16f, 16f, TileMode.Clamp)
    scaleX = 1.05f
    scaleY = 1.05f
}
