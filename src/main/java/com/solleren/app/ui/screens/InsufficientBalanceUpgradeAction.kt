/*
 * Closes the insufficient-balance dialog and then forwards the "coin_recharge" key to the upgrade
 * callback.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class InsufficientBalanceUpgradeAction(
    private val onUpgradeRequired: (String) -> Unit,
    private val showInsufficientBalanceDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowInsufficientBalanceDialog(showInsufficientBalanceDialog, false)
        onUpgradeRequired("coin_recharge")
    }
}
