/*
 * Publishes the given text as the shared message, replacing any message already shown.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowMessageCallback(private val showMessage: MutableState<String?>) : (String) -> Unit {
    override fun invoke(msg: String) {
        showMessage.value = msg
    }
}
