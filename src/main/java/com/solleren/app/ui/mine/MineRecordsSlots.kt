package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas of the records screens that capture no state
object MineRecordsSlots {

/**
 * This no-argument type lets it be passed where a plain composable slot is expected.
 */
@Suppress("unused")
internal val EmptyContent: @Composable () -> Unit = {
 } 

@Suppress("unused")
internal val EmptyItem: @Composable LazyItemScope.() -> Unit = {
 } 

@Suppress("unused")
internal val DeleteLabel: @Composable () -> Unit = { Text("删除")
 } 

@Suppress("unused")
internal val NoRecordsText: @Composable () -> Unit = { Text("暂无记录")
 } 

@Suppress("unused")
internal val SaveLabel: @Composable RowScope.() -> Unit = { Text("保存")
 } 

/**
 * This empty state is a LazyItemScope item drawn as an EmptyCard. NoRecordsText shows the same text
 * as plain Text, so keep the two labels in step.
 */
@Suppress("unused")
internal val NoRecordsItem: @Composable LazyItemScope.() -> Unit = { EmptyCard("暂无记录")
 } 

@Suppress("unused")
internal val PreviewItem: @Composable LazyItemScope.() -> Unit = { Text("预览")
 } 

/**
 * A RowScope receiver lets this fill a RowScope.() -> Unit slot, such as material3 Button content.
 * The plain () -> Unit lambdas cannot go there.
 */
@Suppress("unused")
internal val ClearLabel: @Composable RowScope.() -> Unit = { Text("清空")
 } 

@Suppress("unused")
internal val SelectAllLabel: @Composable RowScope.() -> Unit = { Text("全选")
 }
}
