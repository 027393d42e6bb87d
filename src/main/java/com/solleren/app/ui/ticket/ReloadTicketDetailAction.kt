/*
 * Function object that asks the view model to load the detail of the held ticket number for the
 * captured user's id.
 */
package com.solleren.app.ui.ticket

import com.solleren.app.data.User

/**
 * 重新加载工单详情操作
 */
private class ReloadTicketDetailAction(
    private val viewModel: TicketViewModel,
    private val ticketNo: String,
    private val currentUser: User
) : () -> Unit {
    override fun invoke() {
        viewModel.loadTicketDetail(ticketNo, currentUser.id)
    }
}
