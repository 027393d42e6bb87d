/*
 * Error callback taking a message string; it only clears the shared downloading flag, posting that
 * write to the main dispatcher through the given scope.
 */
package com.solleren.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadErrorListener(
    private val scope: CoroutineScope,
    private val downloading: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(error: String) {
        scope.launch(Dispatchers.Main) {
            downloading.value = false
        }
    }
}
