/*
 * Callback that opens the check-in rules by setting the shared showRules state to true.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class CheckinShowRulesAction(
    private val showRules: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showRules.value = true
    }
}
