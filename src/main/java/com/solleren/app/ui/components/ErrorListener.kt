/*
 * Acts as a one-String callback that launches on the scope's main dispatcher, clears the
 * downloading flag, then runs onDismiss; success and failure end the same way here.
 */
package com.solleren.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ErrorListener(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val downloadingState: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(message: String) {
        scope.launch(Dispatchers.Main) {
            downloadingState.value = false
            onDismiss()
        }
    }
}
