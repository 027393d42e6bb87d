/*
 * Confirm handler for the error dialog: sets the show flag to false through setShowErrorDialog,
 * then calls clearError on the view model.
 */
package com.solleren.app.ui.ticket

/**
 * 关闭错误对话框（确认）
 */
private class DismissErrorDialogOnConfirm(
    private val viewModel: TicketViewModel,
    private val showErrorDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowErrorDialog(showErrorDialog, false)
        viewModel.clearError()
    }
}
