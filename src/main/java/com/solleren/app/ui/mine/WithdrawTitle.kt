/*
 * Renders a fixed title text in AppColors.TextPrimary when the object is invoked as a composable.
 */
package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“我要提现”的 Text lambda。
 */
internal object WithdrawTitle {
    @Composable
    operator fun invoke(): Unit {
        Text("我要提现", color = AppColors.TextPrimary)
    }
}
