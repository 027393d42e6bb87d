package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“USDT钱包地址”的 Text lambda。
 */
internal object UsdtAddressPlaceholder {
    @Composable
    operator fun invoke(): Unit {
        // The field label uses MineColors.TextSecondary, matching the other form labels.
        Text("USDT钱包地址", color = MineColors.TextSecondary)
    }
}
