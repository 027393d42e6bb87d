/*
 * Callable that opens theme settings by setting its shared visibility flag to true.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class ShowThemeSettingsAction(private val showThemeSettings: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showThemeSettings.value = true
    }
}
