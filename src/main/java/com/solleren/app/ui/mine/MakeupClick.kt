/*
 * Bundles the screen's shared Compose state, an AuthViewModel and a coroutine scope into a
 * no-argument click handler for the makeup action. Each field is handed over at construction and
 * kept as the same object, so doMakeup receives the very MutableState instances the screen holds.
 */
package com.solleren.app.ui.mine

import com.solleren.app.ui.auth.AuthViewModel

internal class MakeupClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val totalDays: androidx.compose.runtime.MutableState<Int>,
    private val todaySigned: androidx.compose.runtime.MutableState<Boolean>,
    private val today: androidx.compose.runtime.MutableState<String>,
    private val streakDays: androidx.compose.runtime.MutableState<Int>,
    private val rewards: androidx.compose.runtime.MutableState<List<com.solleren.app.data.CheckinReward>>,
    private val makeupEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val canMakeup: androidx.compose.runtime.MutableState<Boolean>,
    private val makeupCost: androidx.compose.runtime.MutableState<Int>
) : () -> Unit {
    /**
     * Calls doMakeup on every invocation, with no condition checked here first.
     */
    override fun invoke() {
        doMakeup(scope, actionBusy, authViewModel, errorMessage, isLoading, totalDays, todaySigned, today, streakDays, rewards, makeupEnabled, canMakeup, makeupCost)
    }

}
