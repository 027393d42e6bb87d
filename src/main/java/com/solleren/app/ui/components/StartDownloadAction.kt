/*
 * Starts a download-and-install through UpdateService for the given version and keeps Compose
 * state in step. Progress and speed flow through a ProgressListener. The no-argument and String
 * callbacks only clear the downloading flag, so they never dismiss anything.
 */
package com.solleren.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.AppVersionInfo
import com.solleren.app.data.api.UpdateService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StartDownloadAction(
    private val context: Context,
    private val info: AppVersionInfo,
    private val downloadingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val downloadProgressState: MutableIntState,
    private val downloadSpeedState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Set before the call, so the UI enters its downloading state before any callback can
        // reset it.
        downloadingState.value = true
        UpdateService.downloadAndInstall(
            context, info.downloadUrl, info.versionName,
            ProgressListener(scope, downloadProgressState, downloadSpeedState),
            { scope.launch(Dispatchers.Main) { downloadingState.value = false } },
            { _: String -> scope.launch(Dispatchers.Main) { downloadingState.value = false } }
        )
    }
}
