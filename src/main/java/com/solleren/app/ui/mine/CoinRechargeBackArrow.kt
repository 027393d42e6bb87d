/*
 * Can be passed as a composable slot; draws a white back arrow whose click calls onClose.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solleren.app.ui.common.BackArrowButton

internal class CoinRechargeBackArrow(
    private val onClose: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BackArrowButton(
            tint = Color.White,
            onClick = onClose
        )
    }
}
