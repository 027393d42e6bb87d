/*
 * Two forms of the pay button text: a RowScope composable that rounds the price to whole units,
 * and a class holding the same label as a stored composable lambda showing two decimals.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Pay button label with the price rounded to whole yuan. */
@Composable
private fun RowScope.PayButtonLabel(price: Double) {
    Text(
        text = "立即支付 ¥${String.format("%.0f", price)}",
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

internal class PayButtonLabel(private val finalPrice: Double) {
    /**
     * The lambda is created once per instance, so its price is fixed at construction.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "立即支付 ¥${String.format("%.2f", finalPrice)}",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
