/*
 * Callable for a UI event that starts an update check in the given coroutine scope, hands the work
 * to checkForUpdate, and blocks overlapping checks.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.AppVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CheckForUpdateAction(
    private val scope: CoroutineScope,
    private val checking: MutableState<Boolean>,
    private val updateStatusText: MutableState<String?>,
    private val context: Context,
    private val updateInfo: MutableState<AppVersionInfo?>,
    private val showUpdateDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // While a check is running, repeat calls do nothing; checkForUpdate clears the flag when
        // it finishes.
        if (checking.value) return
        checking.value = true
        // Clears the previous message so an old result isn't shown while the new check runs.
        updateStatusText.value = null
        scope.launch {
            checkForUpdate(
                context = context,
                checking = checking,
                updateInfo = updateInfo,
                showUpdateDialog = showUpdateDialog,
                updateStatusText = updateStatusText
            )
        }
    }
}
