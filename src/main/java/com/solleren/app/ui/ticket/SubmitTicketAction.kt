/*
 * Submits a new ticket from the shared form state by reading the title, description, type and
 * user, then calling viewModel.submitTicket. ReplyTicketHandler receives the resulting ticket
 * number and attaches any selected image before onSuccess.
 */
package com.solleren.app.ui.ticket

import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solleren.app.data.User

internal class SubmitTicketAction(
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val userState: State<User?>,
    private val viewModel: TicketViewModel,
    private val selectedTypeState: MutableState<String>,
    private val onSuccess: (String) -> Unit,
    private val selectedImageUriState: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only title or description makes the call return silently, without
        // reaching the view model.
        if (readTitle(titleState).isBlank() || readDescription(descriptionState).isBlank()) return
        // When the user state holds null, nothing is submitted.
        readUser(userState)?.let { user ->
            viewModel.submitTicket(
                user.id,
                readSelectedType(selectedTypeState),
                readTitle(titleState),
                readDescription(descriptionState),
                onSuccess = ReplyTicketHandler(viewModel, user, onSuccess, selectedImageUriState)
            )
        }
    }
}
