/*
 * Raises the settings screen flag, with no login check and no arguments.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ShowSettingsAction(
    private val showSettingsScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsScreen.value = true
    }
}
