package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas of the records screens that capture no state
object ComposableSingletonsMineRecordsScreens {

/**
 * This no-argument type lets it be passed where a plain composable slot is expected.
 */
@Suppress("unused")
internal val lambda_1: @Composable () -> Unit = {
 } 

@Suppress("unused")
internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
 } 

@Suppress("unused")
internal val lambda_3: @Composable () -> Unit = { Text("删除")
 } 

@Suppress("unused")
internal val lambda_5: @Composable () -> Unit = { Text("暂无记录")
 } 

@Suppress("unused")
internal val lambda_6: @Composable RowScope.() -> Unit = { Text("保存")
 } 

/**
 * This empty state is a LazyItemScope item drawn as an EmptyCard. lambda_5 shows the same text as
 * plain Text, so keep the two labels in step.
 */
@Suppress("unused")
internal val lambda_7: @Composable LazyItemScope.() -> Unit = { EmptyCard("暂无记录")
 } 

@Suppress("unused")
internal val lambda_8: @Composable LazyItemScope.() -> Unit = { Text("预览")
 } 

/**
 * A RowScope receiver lets this fill a RowScope.() -> Unit slot, such as material3 Button content.
 * The plain () -> Unit lambdas cannot go there.
 */
@Suppress("unused")
internal val lambda_10: @Composable RowScope.() -> Unit = { Text("清空")
 } 

@Suppress("unused")
internal val lambda_11: @Composable RowScope.() -> Unit = { Text("全选")
 }
}
