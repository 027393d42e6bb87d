/*
 * Clears the shared Compose message state by setting it to null, so whatever reads it sees no
 * message.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CoinRechargeClearMessage(
    private val showMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showMessage.value = null
    }
}
