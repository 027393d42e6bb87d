/*
 * No-argument callback that always passes true to setShowAuthDialog for the shared dialog flag.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

internal class ShowAuthDialog(
    private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setShowAuthDialog(showAuthDialog, true)
}
