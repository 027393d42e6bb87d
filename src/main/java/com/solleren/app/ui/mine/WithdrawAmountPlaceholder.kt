package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“请输入提现金额”的 Text lambda。
 */
internal object WithdrawAmountPlaceholder {
    @Composable
    operator fun invoke(): Unit {
        // This uses AppColors.TextSecondary, while the other field labels use
        // MineColors.TextSecondary.
        Text("请输入提现金额", color = AppColors.TextSecondary)
    }
}
