/*
 * Wraps the screen's sign-in state, an AuthViewModel and a coroutine scope into a no-argument
 * click handler that starts doSign. It holds the same kind of MutableState objects as MakeupClick
 * and passes them in doSign's parameter order, which differs from this constructor's order.
 */
package com.solleren.app.ui.mine

import com.solleren.app.ui.auth.AuthViewModel

internal class SignClick(
    private val todaySigned: androidx.compose.runtime.MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val totalDays: androidx.compose.runtime.MutableState<Int>,
    private val today: androidx.compose.runtime.MutableState<String>,
    private val streakDays: androidx.compose.runtime.MutableState<Int>,
    private val rewards: androidx.compose.runtime.MutableState<List<com.solleren.app.data.CheckinReward>>,
    private val makeupEnabled: androidx.compose.runtime.MutableState<Boolean>,
    private val canMakeup: androidx.compose.runtime.MutableState<Boolean>,
    private val makeupCost: androidx.compose.runtime.MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Once todaySigned is true, a click is ignored and doSign is not called; while it is
        // false, each click calls doSign.
        if (!todaySigned.value) {
            doSign(scope, actionBusy, authViewModel, errorMessage, isLoading, totalDays, todaySigned, today, streakDays, rewards, makeupEnabled, canMakeup, makeupCost)
        }
    }

}
