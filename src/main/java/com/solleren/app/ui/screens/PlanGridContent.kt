package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.CoinPlanItem

/** Grid items for coin plans; clicking a card selects its amount. */
private fun LazyGridScope.PlanGridContent(
    coinPlans: List<CoinPlanItem>,
    selectedAmount: MutableState<Double?>,
    isDark: Boolean
) {
    items(coinPlans) { plan ->
        val isSelected = selectedAmount.value == plan.amount
        // Selection compares Double amounts exactly, so plans sharing one amount all show as
        // selected.
        CoinPackageCard(
            plan = plan,
            isSelected = isSelected,
            isDark = isDark,
            onClick = { selectedAmount.value = plan.amount }
        )
    }
}
