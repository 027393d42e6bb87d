/*
 * Callable object that sets a shared Compose Boolean state to false each time it runs.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissSuccessDialog(
    private val showSuccessDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state recomposes any composable that reads it.
        showSuccessDialogState.value = false
    }
}
