/*
 * Adds one clickable card per coin plan to a lazy grid and draws each card; the selection lives in
 * a shared state holder, so clicking a card writes its amount there and every card checks again
 * whether it matches. Matching is exact Double equality on the amount, so two plans with the same
 * amount both highlight.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.CoinPlanItem

/** Grid items for coin plans; clicking a card selects its amount. */
private fun LazyGridScope.PlanGridContent(
    coinPlans: List<CoinPlanItem>,
    selectedAmount: MutableState<Double?>,
    isDark: Boolean
) {
    items(coinPlans) { plan ->
        val isSelected = selectedAmount.value == plan.amount
        CoinPackageCard(
            plan = plan,
            isSelected = isSelected,
            isDark = isDark,
            onClick = { selectedAmount.value = plan.amount }
        )
    }
}

/** One coin plan: the amount, the bonus if any, and a highlighted border when selected. */
@Composable
private fun CoinPackageCard(plan: CoinPlanItem, isSelected: Boolean, isDark: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    // The outer 4dp padding sits outside the background and spaces the cards apart; the inner 12dp
    // vertical padding comes after clickable, so the whole drawn card is the touch area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
            .background(if (isDark) Color(0xFF1E1E1E) else Color.White, shape)
            .border(if (isSelected) 2.dp else 1.dp, if (isSelected) Color(0xFFFF4B8C) else Color(0xFFE0E0E0), shape)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "%.0f 金币".format(plan.amount),
            color = if (isDark) Color.White else Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The bonus line appears only for a positive bonus; a zero or negative bonus shows
        // nothing.
        if (plan.bonus > 0) {
            Text(text = "赠送 %.0f".format(plan.bonus), color = Color(0xFFFF4B8C), fontSize = 12.sp)
        }
    }
}
