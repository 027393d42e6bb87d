/*
 * Wraps hiding the insufficient-balance dialog as a no-argument callback that sets its flag to
 * false.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class HideInsufficientBalanceDialogAction(
    private val showInsufficientBalanceDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowInsufficientBalanceDialog(showInsufficientBalanceDialog, false)
    }
}
