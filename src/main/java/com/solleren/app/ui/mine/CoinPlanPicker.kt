/*
 * Lays out the coin plans in a horizontal row and highlights each card whose amount equals the
 * selected amount. Tapping a card writes its amount back into selectedAmount, a state shared with
 * the caller. A change to either state recomputes the selected index, and a new index starts an
 * animated scroll that centres that plan.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.CoinPlanItem

@Composable
internal fun CoinPlanPicker(
    plans: MutableState<List<CoinPlanItem>>,
    selectedAmount: MutableState<Double?>
) {
    run {
        val planListState = rememberLazyListState()
        val currentPlans = plans.value
        val currentAmount = selectedAmount.value
        // This is -1 when no plan matches, for example when the amount is null, and the check
        // below then skips scrolling. With duplicate amounts, the scroll targets the first match
        // while every matching card is shown selected.
        val selectedIndex = remember(currentPlans, currentAmount) {
            currentPlans.indexOfFirst { it.amount == currentAmount }
        }

        // Scroll the selected plan to the centre of the row
        LaunchedEffect(selectedIndex) {
            if (selectedIndex >= 0) {
                animateCenterItem(planListState, selectedIndex)
            }
        }

        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(horizontal = 4.dp),
            state = planListState,
            modifier = Modifier.fillMaxWidth(),
        ) {
            val planList = plans.value
            val count = planList.size
            // Each card is 96dp wide; a tap changes selectedAmount, which recomputes the index
            // above and re-centres the row.
            items(
                count = count,
                itemContent = { index -> val item = planList[index]
                    CoinPlanCard(
                        plan = item,
                        selected = item.amount == selectedAmount.value,
                        onClick = { selectedAmount.value = item.amount },
                        modifier = Modifier.width(96.dp),
                    ) }
            )
        }
    }
}
