package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“请输入真实姓名”的 Text lambda。
 */
internal object RealNamePlaceholder {
    @Composable
    operator fun invoke(): Unit {
        // The field label uses MineColors.TextSecondary, unlike the textPrimary section title.
        Text("请输入真实姓名", color = MineColors.TextSecondary)
    }
}
