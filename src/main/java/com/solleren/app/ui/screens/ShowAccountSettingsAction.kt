/*
 * Callable that opens account settings by setting its shared visibility flag to true.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class ShowAccountSettingsAction(private val showAccountSettings: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAccountSettings.value = true
    }
}
