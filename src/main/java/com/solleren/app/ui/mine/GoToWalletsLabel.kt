package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * ComposableSingleton — Button 内 RowScope Text lambda。
 * Button { Text("去配置收款资料") } 所在 RowScope lambda。
 */
internal object GoToWalletsLabel {
    /**
     * The RowScope receiver restricts calls to a Button slot. No fontSize is set, unlike the 16.sp
     * buttons.
     */
    @Composable
    fun RowScope.invoke(): Unit {
        Text("去配置收款资料", color = AppColors.TextPrimary)
    }
}
