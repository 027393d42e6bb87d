/*
 * Hides the error dialog through its shared flag, then tells the view model to clear the error.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState

internal class ClearErrorAction(
    private val viewModel: TicketViewModel,
    private val showErrorDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showErrorDialog.value = false
        viewModel.clearError()
    }
}
