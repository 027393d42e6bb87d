package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“图片链接”的 Text lambda。
 */
internal object ImageLinkPlaceholder {
    @Composable
    operator fun invoke(): Unit {
        // The field label uses MineColors.TextSecondary, matching the other form labels.
        Text("图片链接", color = MineColors.TextSecondary)
    }
}
