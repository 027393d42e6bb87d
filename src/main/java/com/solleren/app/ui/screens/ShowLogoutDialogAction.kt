/*
 * Callable that opens the logout confirmation dialog by setting its flag to true.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class ShowLogoutDialogAction(private val showLogoutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = true
    }
}
