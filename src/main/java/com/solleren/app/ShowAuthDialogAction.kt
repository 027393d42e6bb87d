/*
 * Requests the auth dialog by setting the shared flag to true; repeated calls change nothing.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

internal class ShowAuthDialogAction(
    private val showAuthDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialogState.value = true
    }
}
