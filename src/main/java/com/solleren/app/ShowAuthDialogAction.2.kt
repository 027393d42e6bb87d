package com.solleren.app

import androidx.compose.runtime.MutableState

internal class ShowAuthDialogAction(private val showAuthDialogDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only sets true; nothing here sets it back to false.
        showAuthDialogDelegate.value = true
    }
}
