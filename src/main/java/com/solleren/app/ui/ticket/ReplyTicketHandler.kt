/*
 * Receives the ticket number from a successful submission. If an image is selected, it is sent to
 * replyTicket as a reply with empty text, and ClearImageAndSucceedAction runs onSuccess only after
 * that reply succeeds. With no image, onSuccess runs at once.
 */
package com.solleren.app.ui.ticket

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.solleren.app.data.User

internal class ReplyTicketHandler(
    private val viewModel: TicketViewModel,
    private val currentUser: User,
    private val onSuccess: (String) -> Unit,
    private val selectedImageUriState: MutableState<Uri?>
) : (String) -> Unit {
    override fun invoke(ticketNo: String) {
        readSelectedImageUri(selectedImageUriState)?.let { uri ->
            viewModel.replyTicket(
                currentUser.id,
                ticketNo,
                "",
                uri,
                onSuccess = ClearImageAndSucceedAction(onSuccess, ticketNo, selectedImageUriState)
            )
        } ?: onSuccess(ticketNo)
    }
}
