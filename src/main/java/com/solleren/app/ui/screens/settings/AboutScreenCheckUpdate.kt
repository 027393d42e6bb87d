/*
 * Starts an update check as a no-argument callback over shared Compose state. The class refuses to
 * start while a check or a download is running, and doCheckUpdate raises checking, clears the old
 * error, then calls UpdateService.checkUpdate inside the given scope. The result leads to one of
 * three outcomes: update info plus the dialog flag, the no-update toast flag, or an error message.
 */
package com.solleren.app.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.AppVersionInfo
import com.solleren.app.data.api.UpdateService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AboutScreenCheckUpdate(
    private val checking: MutableState<Boolean>,
    private val downloading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val checkError: MutableState<String>,
    private val showNoUpdateToast: MutableState<Boolean>,
    private val context: Context,
    private val updateInfo: MutableState<AppVersionInfo?>,
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A repeat tap during a check or a download starts no second request.
        if (checking.value || downloading.value) return
        doCheckUpdate(scope, checking, checkError, showNoUpdateToast, context, updateInfo, showUpdateDialog)
    }
}

/**
 * Asks the server for a newer version: a newer one opens the update dialog, none shows the
 * "no update" toast, a failure goes into checkError.
 */
internal fun doCheckUpdate(
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    checkError: MutableState<String>,
    showNoUpdateToast: MutableState<Boolean>,
    context: Context,
    updateInfo: MutableState<AppVersionInfo?>,
    showUpdateDialog: MutableState<Boolean>
) {
    checking.value = true
    // Clearing first keeps an error from an earlier attempt from showing while this one runs.
    checkError.value = ""
    scope.launch {
        val result = UpdateService.checkUpdate(context)
        // Lowered before the result is examined, so checking ends on both success and failure.
        checking.value = false
        result
            .onSuccess { info ->
                if (info.hasUpdate) {
                    updateInfo.value = info
                    showUpdateDialog.value = true
                } else {
                    showNoUpdateToast.value = true
                }
            }
            .onFailure { checkError.value = it.message ?: "检查失败" }
    }
}
