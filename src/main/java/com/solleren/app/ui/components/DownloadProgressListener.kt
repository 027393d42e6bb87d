/*
 * Progress callback that copies a percent value and a speed text into the dialog's Compose state,
 * launching each write on the main dispatcher.
 */
package com.solleren.app.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadProgressListener(
    private val scope: CoroutineScope,
    private val downloadProgress: MutableIntState,
    private val downloadSpeed: MutableState<String>
) : (Int, String) -> Unit {
    override fun invoke(progress: Int, speed: String) {
        scope.launch(Dispatchers.Main) {
            // The dialog divides this by 100, so 50 fills half the progress bar.
            downloadProgress.intValue = progress
            downloadSpeed.value = speed
        }
    }
}
