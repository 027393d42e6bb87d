package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Shared composable lambdas of the community screens that capture no state
object MyCommunityTexts {

@Suppress("unused")
internal val Title: @Composable () -> Unit = { Text("我的社区", color = MineColors.TextPrimary)
 } 

/**
 * The RowScope receiver restricts this 13.sp primary-coloured label to Row-scoped slots.
 */
@Suppress("unused")
internal val EditLabel: @Composable RowScope.() -> Unit = { Text("编辑", color = MineColors.Primary, fontSize = 13.sp)
 }
}
