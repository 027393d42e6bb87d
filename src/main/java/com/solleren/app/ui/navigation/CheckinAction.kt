/*
 * Opens the check-in screen for a logged-in user; otherwise it stores "checkin" as the route to
 * return to after login and raises the login screen flag instead.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.solleren.app.viewmodel.UserViewModel

internal class CheckinAction(
    private val userViewModel: UserViewModel,
    private val showCheckinScreen: MutableState<Boolean>,
    private val loginReturnRoute: MutableState<String?>,
    private val showLoginScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (userViewModel.isLoggedIn) {
            showCheckinScreen.value = true
        } else {
            loginReturnRoute.value = "checkin"
            showLoginScreen.value = true
        }
    }
}
