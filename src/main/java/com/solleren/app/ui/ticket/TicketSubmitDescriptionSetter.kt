/*
 * String callback that forwards each new description text to writeDescription for the shared
 * description state.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState

internal class TicketSubmitDescriptionSetter(
    private val descriptionState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(description: String) = writeDescription(descriptionState, description)
}
