package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * ComposableSingleton — Button 内 RowScope Text lambda。
 * Button { Text("保存当前渠道收款信息") } 所在 RowScope lambda。
 */
internal object SaveWalletLabel {
    /**
     * The RowScope receiver limits calls to a Row-style slot. The 16.sp size matches the submit
     * button label.
     */
    @Composable
    fun RowScope.invoke(): Unit {
        Text("保存当前渠道收款信息", color = AppColors.TextPrimary, fontSize = 16.sp)
    }
}
