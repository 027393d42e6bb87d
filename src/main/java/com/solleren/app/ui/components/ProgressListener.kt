/*
 * Feeds progress and speed into Compose state: each invocation launches a coroutine on the scope's
 * main dispatcher that writes both values.
 */
package com.solleren.app.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProgressListener(
    private val scope: CoroutineScope,
    private val downloadProgressState: MutableIntState,
    private val downloadSpeedState: MutableState<String>
) : (Int, String) -> Unit {
    override fun invoke(progress: Int, speed: String) {
        scope.launch(Dispatchers.Main) {
            // The progress value is stored as passed in, with no clamping to any range.
            downloadProgressState.intValue = progress
            downloadSpeedState.value = speed
        }
    }
}
