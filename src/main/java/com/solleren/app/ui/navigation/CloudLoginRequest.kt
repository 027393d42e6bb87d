/*
 * Raises the login screen flag and records "cloud" as the route to return to, with no login check
 * first.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class CloudLoginRequest(
    private val loginReturnRoute: MutableState<String?>,
    private val showLoginScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        loginReturnRoute.value = "cloud"
        showLoginScreen.value = true
    }
}
