/*
 * Keeps two fixed composable lambdas for the coupon selection page as object properties, so every
 * use shares the same instance.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 优惠券选择页的固定内容：列表末尾的间隔、"不使用优惠券"按钮文字 */
internal object CouponSelectSlots {
    /**
     * The LazyItemScope receiver lets this be passed directly as an item block.
     */
    val ListGap: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(6.dp)) }
    val NoCouponLabel: @Composable RowScope.() -> Unit = { Text("不使用优惠券", fontSize = 14.sp, fontWeight = FontWeight.Bold) }
}
