/*
 * Callable that closes the clear-cache confirmation dialog by setting its visibility flag to
 * false.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class HideClearCacheDialogAction(private val showClearCacheDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showClearCacheDialog.value = false
    }
}
