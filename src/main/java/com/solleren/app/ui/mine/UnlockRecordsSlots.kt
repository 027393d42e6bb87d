/*
 * Holds three composable lambdas as fixed values: a title text, an empty-state message and a 6dp
 * spacer. EmptyState and ListGap are LazyItemScope lambdas, so they can be passed straight into
 * the list's item blocks.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * UnlockRecordsScreen 使用的 Composable lambda 单例。
 */
internal object UnlockRecordsSlots {

    /**
     * 无接收者的 Composable lambda — 标题文字。
     */
    internal val Title: @Composable () -> Unit = {
        Text("解锁记录", color = MineColors.TextPrimary)
    }

    /**
     * LazyListScope.item { } — 空态组件。
     */
    internal val EmptyState: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
            // fillParentMaxSize on the enclosing Box sizes this item to the list's viewport, so
            // the message sits in the middle of the empty list rather than at the top.
            Text("暂无解锁记录", fontSize = 14.sp, color = MineColors.Disabled)
        }
    }

    /**
     * LazyListScope.item { } — 6dp 高的间距。
     */
    internal val ListGap: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(6.dp))
    }
}
