/*
 * Shows the membership screen when the user is logged in; otherwise it stores "membership" as the
 * route to return to after login and raises the login screen flag.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.solleren.app.viewmodel.UserViewModel

internal class MembershipAction(
    private val userViewModel: UserViewModel,
    private val showMembershipScreen: MutableState<Boolean>,
    private val loginReturnRoute: MutableState<String?>,
    private val showLoginScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (userViewModel.isLoggedIn) {
            showMembershipScreen.value = true
        } else {
            loginReturnRoute.value = "membership"
            showLoginScreen.value = true
        }
    }
}
