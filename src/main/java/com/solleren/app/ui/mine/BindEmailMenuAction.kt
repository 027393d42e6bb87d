/*
 * Click handler that closes the settings menu by clearing its shared flag, then runs the
 * bind-email navigation callback.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

internal class BindEmailMenuAction(
    private val onNavigateToBindEmail: () -> Unit,
    private val showSettingsMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsMenuState.value = false
        onNavigateToBindEmail()
    }
}
