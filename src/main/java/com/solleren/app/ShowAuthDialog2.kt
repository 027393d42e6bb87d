package com.solleren.app

import androidx.compose.runtime.MutableState

internal class ShowAuthDialog2(
    private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Opens the auth dialog by setting the shared flag to true.
     */
    override fun invoke() = setShowAuthDialog(showAuthDialog, true)
}
