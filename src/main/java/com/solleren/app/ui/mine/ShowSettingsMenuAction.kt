/*
 * Click handler that opens the settings menu by setting the shared visibility flag to true.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

internal class ShowSettingsMenuAction(
    private val showSettingsMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsMenuState.value = true
    }
}
