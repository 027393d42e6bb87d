/*
 * Raises the login screen flag without checking login state or setting a return route.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ShowLoginAction(
    private val showLoginScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLoginScreen.value = true
    }
}
