/*
 * Writes the given text into a shared Compose message state, replacing any earlier message.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CoinRechargeMessage(
    private val showMessage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        showMessage.value = msg
    }
}
