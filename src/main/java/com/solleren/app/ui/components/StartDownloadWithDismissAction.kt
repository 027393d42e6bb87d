/*
 * Runs the same download-and-install as StartDownloadAction but passes CompletionListener and
 * ErrorListener. Either outcome clears the downloading flag and also calls onDismiss.
 */
package com.solleren.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.AppVersionInfo
import com.solleren.app.data.api.UpdateService
import kotlinx.coroutines.CoroutineScope

internal class StartDownloadWithDismissAction(
    private val context: Context,
    private val info: AppVersionInfo,
    private val downloadingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val downloadProgressState: MutableIntState,
    private val downloadSpeedState: MutableState<String>,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Raised on the caller's thread before the download starts; only the completion or error
        // listener lowers it again.
        downloadingState.value = true
        UpdateService.downloadAndInstall(
            context, info.downloadUrl, info.versionName,
            ProgressListener(scope, downloadProgressState, downloadSpeedState),
            CompletionListener(scope, onDismiss, downloadingState),
            ErrorListener(scope, onDismiss, downloadingState)
        )
    }
}
