/*
 * Callable that closes the logout confirmation dialog by setting its visibility flag to false.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class HideLogoutDialogAction(private val showLogoutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
    }
}
