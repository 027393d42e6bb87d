/*
 * Fills the plan list and default selection from the membership manager, trying the non-suspending
 * getter first and calling the suspending one only while the list is still empty; any exception
 * just clears the loading flag.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.model.CoinPlanItem

/** On entry: load plans synchronously first, then through the suspending call while none are available. */
internal suspend fun loadCoinPlans(
    membershipManager: MembershipManager,
    coinPlans: MutableState<List<CoinPlanItem>>,
    selectedAmount: MutableState<Double?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val synced = membershipManager.getCoinPlansSync()
        if (synced.isNotEmpty()) {
            coinPlans.value = synced
            // Overwrites any earlier selection with the first plan's amount, unlike the fallback
            // branch, which keeps a non-null choice.
            selectedAmount.value = coinPlans.value.firstOrNull()?.amount
            isLoading.value = false
        }
        if (coinPlans.value.isEmpty()) {
            val list = membershipManager.getCoinPlans()
            if (list.isNotEmpty()) {
                coinPlans.value = list
                if (selectedAmount.value == null) selectedAmount.value = coinPlans.value.firstOrNull()?.amount
            }
            isLoading.value = false
        }
    } catch (e: Exception) {
        isLoading.value = false
    }
}
