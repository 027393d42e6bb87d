package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — 显示“请输入提现金额”的 Text lambda。
 */
internal object ComposableSingletonsWalletWithdrawScreens9 {
    @Composable
    operator fun invoke(): Unit {
        // This uses AppColors.textSecondary, while the other field labels use
        // MineColors.textSecondary.
        Text("请输入提现金额", color = AppColors.textSecondary)
    }
}
