/*
 * Hides the auth dialog by setting its shared visibility state to false.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

private class DismissAuthDialog(
    private val showAuthDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showAuthDialogState.value = false
    }
}
