/*
 * Reports a failed download from any thread by posting to the main dispatcher, then clearing
 * downloading, storing the message in checkError and closing the update dialog.
 */
package com.solleren.app.ui.screens.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutScreenError(
    private val scope: CoroutineScope,
    private val downloading: MutableState<Boolean>,
    private val checkError: MutableState<String>,
    private val showUpdateDialog: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        // The changes apply later, on the main thread, not before invoke returns.
        scope.launch(Dispatchers.Main) {
            downloading.value = false
            checkError.value = msg
            showUpdateDialog.value = false
        }
    }
}
