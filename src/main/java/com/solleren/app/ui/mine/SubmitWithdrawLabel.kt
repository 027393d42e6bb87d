package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * ComposableSingleton — Button 内 RowScope Text lambda。
 * Button { Text("提交提现申请") } 所在 RowScope lambda。
 */
internal object SubmitWithdrawLabel {
    /**
     * The RowScope receiver means this can only be called inside a Row-style slot, such as a
     * Button's content.
     */
    @Composable
    fun RowScope.invoke(): Unit {
        Text("提交提现申请", color = AppColors.TextPrimary, fontSize = 16.sp)
    }
}
