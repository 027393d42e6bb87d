/*
 * Forwards a download's progress value and speed text into Compose state, posting to the main
 * dispatcher first so calls from any thread write both values on the main thread.
 */
package com.solleren.app.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AboutScreenProgress(
    private val scope: CoroutineScope,
    private val downloadProgress: MutableIntState,
    private val downloadSpeed: MutableState<String>,
) : (Int, String) -> Unit {
    override fun invoke(progress: Int, speed: String) {
        scope.launch(Dispatchers.Main) {
            downloadProgress.intValue = progress
            downloadSpeed.value = speed
        }
    }
}
