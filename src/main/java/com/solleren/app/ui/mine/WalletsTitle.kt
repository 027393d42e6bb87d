package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“收款资料”的 Text lambda。
 */
internal object WalletsTitle {
    @Composable
    operator fun invoke(): Unit {
        // This label is fixed, so every call shows the same title in MineColors.TextPrimary.
        Text("收款资料", color = MineColors.TextPrimary)
    }
}
