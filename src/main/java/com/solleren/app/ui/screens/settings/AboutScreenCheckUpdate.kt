package com.solleren.app.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.AppVersionInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler for the update check; it passes the screen's state holders to doCheckUpdate.
 */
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
        // Taps are ignored while a check or a download is already running.
        if (checking.value || downloading.value) return
        doCheckUpdate(scope, checking, checkError, showNoUpdateToast, context, updateInfo, showUpdateDialog)
    }
}
