/*
 * Click handler that closes the settings menu by setting the shared visibility flag to false.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

internal class HideSettingsMenuAction(
    private val showSettingsMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsMenuState.value = false
    }
}
