/*
 * Clears the shared message by setting its state to null.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearMessageCallback(private val showMessage: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        showMessage.value = null
    }
}
