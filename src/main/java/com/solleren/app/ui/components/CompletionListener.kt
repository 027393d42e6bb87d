/*
 * Wraps a no-argument callback that launches on the scope's main dispatcher, clears the
 * downloading flag and then calls onDismiss, so the flag is already false when dismissal runs.
 */
package com.solleren.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CompletionListener(
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val downloadingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.Main) {
            downloadingState.value = false
            onDismiss()
        }
    }
}
