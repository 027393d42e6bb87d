/*
 * Send handler that acts only when the reply text is non-blank and a current user exists. It hides
 * the keyboard and sends a text-only reply, with no image URI, for the held ticket number.
 */
package com.solleren.app.ui.ticket

import com.solleren.app.data.User

/**
 * 发送回复操作
 */
private class SendReplyAction(
    private val replyContent: androidx.compose.runtime.MutableState<String>,
    private val userState: androidx.compose.runtime.State<User?>,
    private val keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val viewModel: TicketViewModel,
    private val ticketNo: String
) : () -> Unit {
    override fun invoke() {
        if (replyContentOf(replyContent).isNotBlank()) {
            ticketCurrentUser(userState)?.let { user ->
                keyboardController?.hide()
                viewModel.replyTicket(
                    userId = user.id,
                    ticketNo = ticketNo,
                    content = replyContentOf(replyContent),
                    imageUri = null
                ) {
                    // Clearing the field and reloading happen only inside the callback given to
                    // replyTicket, so the typed text stays until that callback runs.
                    setReplyContent(replyContent, "")
                    viewModel.loadTicketDetail(ticketNo, user.id)
                }
            }
        }
    }
}
