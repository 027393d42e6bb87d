/*
 * Runs one update check and turns its Result into Compose state: a newer version opens the update
 * dialog, while no update or a failure sets a status message instead.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.AppVersionInfo
import com.solleren.app.data.api.UpdateService

suspend fun checkForUpdate(
    context: Context,
    checking: MutableState<Boolean>,
    updateInfo: MutableState<AppVersionInfo?>,
    showUpdateDialog: MutableState<Boolean>,
    updateStatusText: MutableState<String?>
) {
    val result = UpdateService.checkUpdate(context)
    // Reset before the result is read, so both outcomes end the in-progress state that
    // CheckForUpdateAction sets.
    checking.value = false
    result
        .onSuccess { info ->
            if (info.hasUpdate) {
                updateInfo.value = info
                showUpdateDialog.value = true
            } else {
                updateStatusText.value = "已是最新版本"
            }
        }
        .onFailure { updateStatusText.value = "检查失败" }
}
