/*
 * Supplies the empty-state row for a lazy list of withdrawal records. It is a composable extension
 * on LazyItemScope that shows one fixed line of gray 14sp text.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * ComposableSingleton — item {} 内暂无记录 lambda。
 * item { Text("暂无提现记录", ...) } 所在 LazyItemScope lambda。
 */
internal object NoWithdrawalsItem {
    @Composable
    operator fun LazyItemScope.invoke(): Unit {
        // fillMaxWidth gives the text the row's full width, so TextAlign.Center centers it across
        // the list.
        Text("暂无提现记录", modifier = Modifier.fillMaxWidth(), color = Color.Gray, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}
