/*
 * A callable composable that draws BackArrowButton in MineColors.TextPrimary and wires its click
 * to onBack.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.Composable
import com.solleren.app.ui.common.BackArrowButton

/** 优惠券页标题栏：仅返回箭头 */
internal class CouponTopBarContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        BackArrowButton(
            tint = MineColors.TextPrimary,
            onClick = onBack,
        )
    }
}
