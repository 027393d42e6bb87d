/*
 * Callable that closes the update dialog by setting its visibility flag to false, leaving
 * updateInfo as it is.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class HideUpdateDialogAction(private val showUpdateDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
