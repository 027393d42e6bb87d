/*
 * Click handler that closes the settings menu, logs out through the view model, and then runs the
 * onLogout callback, in that order.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState
import com.solleren.app.ui.auth.AuthViewModel

internal class LogoutMenuAction(
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit,
    private val showSettingsMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsMenuState.value = false
        authViewModel.logout()
        onLogout()
    }
}
