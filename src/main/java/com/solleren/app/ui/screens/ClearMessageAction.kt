/*
 * Wraps clearing the message as a no-argument callback that sets showMessage to null.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearMessageAction(
    private val showMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setShowMessage(showMessage, null)
    }
}
