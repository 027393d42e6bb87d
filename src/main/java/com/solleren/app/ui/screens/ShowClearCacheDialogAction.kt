/*
 * Callable that opens the clear-cache confirmation dialog by setting its visibility flag to true.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class ShowClearCacheDialogAction(private val showClearCacheDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showClearCacheDialog.value = true
    }
}
