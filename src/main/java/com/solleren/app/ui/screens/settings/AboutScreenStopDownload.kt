/*
 * Ends a download from any thread by posting to the main dispatcher, clearing downloading and
 * hiding the update dialog, while leaving checkError unchanged.
 */
package com.solleren.app.ui.screens.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutScreenStopDownload(
    private val scope: CoroutineScope,
    private val downloading: MutableState<Boolean>,
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch(Dispatchers.Main) {
            downloading.value = false
            showUpdateDialog.value = false
        }
    }
}
