/*
 * Wraps closing the unlock dialog as a no-argument callback that sets showUnlockDialog to false.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class CloseUnlockDialogAction(
    private val showUnlockDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowUnlockDialog(showUnlockDialog, false)
    }
}
