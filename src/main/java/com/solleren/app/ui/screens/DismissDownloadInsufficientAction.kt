/*
 * Wraps dismissing the insufficient-balance download dialog as a no-argument callback. It hides
 * the dialog and then sets the pending downloadInfoToUnlock to null.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.DownloadInfo

private class DismissDownloadInsufficientAction(
    private val showDownloadInsufficientDialog: MutableState<Boolean>,
    private val downloadInfoToUnlock: MutableState<DownloadInfo?>,
) : () -> Unit {
    override fun invoke() {
        setShowDownloadInsufficientDialog(showDownloadInsufficientDialog, false)
        setDownloadInfoToUnlock(downloadInfoToUnlock, null)
    }
}
