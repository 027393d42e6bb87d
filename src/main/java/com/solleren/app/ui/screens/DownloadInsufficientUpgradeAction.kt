/*
 * Closes the insufficient-balance download dialog and starts a coin recharge, as a no-argument
 * callback.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.DownloadInfo

private class DownloadInsufficientUpgradeAction(
    private val onUpgradeRequired: (String) -> Unit,
    private val showDownloadInsufficientDialog: MutableState<Boolean>,
    private val downloadInfoToUnlock: MutableState<DownloadInfo?>,
) : () -> Unit {
    override fun invoke() {
        setShowDownloadInsufficientDialog(showDownloadInsufficientDialog, false)
        setDownloadInfoToUnlock(downloadInfoToUnlock, null)
        // Both dialog states are reset before the upgrade callback runs, so no stale target
        // remains if that callback leaves the screen.
        onUpgradeRequired("coin_recharge")
    }
}
