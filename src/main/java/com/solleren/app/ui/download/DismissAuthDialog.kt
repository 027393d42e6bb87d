/*
 * Click handler that hides the auth dialog by setting its shared state flag to false.
 */
package com.solleren.app.ui.download

import androidx.compose.runtime.MutableState

internal class DismissAuthDialog(
    private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
    }
}
