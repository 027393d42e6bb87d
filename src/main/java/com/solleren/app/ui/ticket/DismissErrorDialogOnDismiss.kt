/*
 * Dismiss handler for the error dialog that does the same two steps as the confirm handler: sets
 * the show flag false, then calls clearError.
 */
package com.solleren.app.ui.ticket

/**
 * 关闭错误对话框（取消）
 */
private class DismissErrorDialogOnDismiss(
    private val viewModel: TicketViewModel,
    private val showErrorDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowErrorDialog(showErrorDialog, false)
        viewModel.clearError()
    }
}
