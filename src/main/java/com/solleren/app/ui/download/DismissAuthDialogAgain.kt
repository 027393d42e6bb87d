/*
 * A second click handler that also hides the auth dialog by clearing the same flag.
 */
package com.solleren.app.ui.download

import androidx.compose.runtime.MutableState

internal class DismissAuthDialogAgain(
    private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
    }
}
