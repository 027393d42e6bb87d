/*
 * Closes the download-unlock dialog: DismissUnlockDialog is a no-argument callback that clears the
 * shared flag through setShowUnlockDialog, which UnlockOrRecharge also calls.
 */
package com.solleren.app.ui.download

import androidx.compose.runtime.MutableState

class DismissUnlockDialog(val showUnlockDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowUnlockDialog(showUnlockDialog, false)
    }
}

/** Sets whether the download-unlock dialog is shown. */
internal fun setShowUnlockDialog(showUnlockDialog: MutableState<Boolean>, show: Boolean) {
    showUnlockDialog.value = show
}
