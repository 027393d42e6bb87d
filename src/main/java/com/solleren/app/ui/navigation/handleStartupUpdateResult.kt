/*
 * Applies an update-check result; a failure or a success with hasUpdate false changes nothing,
 * otherwise it stores the version info, opens the dialog and sets the shared BooleanRef, which
 * runStartupChecks reads afterwards.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

import com.solleren.app.data.api.AppVersionInfo

import kotlin.jvm.internal.Ref

fun handleStartupUpdateResult(
    result: Result<AppVersionInfo>,
    hasUpdate: Ref.BooleanRef,
    startupUpdateInfo: MutableState<AppVersionInfo?>,
    showStartupUpdateDialog: MutableState<Boolean>
) {
    result.onSuccess { versionInfo ->
        if (versionInfo.hasUpdate) {
            startupUpdateInfo.value = versionInfo
            showStartupUpdateDialog.value = true
            hasUpdate.element = true
        }
    }
}
