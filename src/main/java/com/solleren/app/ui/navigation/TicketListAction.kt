/*
 * Shows the ticket list when the user is logged in; otherwise it stores "ticket_list" as the route
 * to return to after login and raises the login screen flag instead.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.solleren.app.viewmodel.UserViewModel

internal class TicketListAction(
    private val userViewModel: UserViewModel,
    private val showTicketListScreen: MutableState<Boolean>,
    private val loginReturnRoute: MutableState<String?>,
    private val showLoginScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (userViewModel.isLoggedIn) {
            showTicketListScreen.value = true
        } else {
            loginReturnRoute.value = "ticket_list"
            showLoginScreen.value = true
        }
    }
}
