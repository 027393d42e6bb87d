/*
 * Callback that clears the shared downloading flag on the main dispatcher, so the dialog falls
 * back to its buttons.
 */
package com.solleren.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CancelDownloadAction(
    private val scope: CoroutineScope,
    private val downloading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.Main) { downloading.value = false }
    }
}
