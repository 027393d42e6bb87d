/*
 * Does the same as ClearErrorAction: sets the shared dialog flag to false, then calls clearError
 * on the view model.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState

internal class ClearErrorConfirmAction(
    private val viewModel: TicketViewModel,
    private val showErrorDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showErrorDialog.value = false
        viewModel.clearError()
    }
}
