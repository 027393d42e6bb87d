/*
 * Routes a message from episode unlocking to either a coin recharge or an on-screen message.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class EpisodeUnlockMessageAction(
    private val onUpgradeRequired: (String) -> Unit,
    private val showDownloadEpisodeSelector: MutableState<Boolean>,
    private val showMessage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        // Only an exact match counts. "coin_recharge" closes the selector and forwards that key.
        // Any other text, such as an error string, goes to showMessage.
        if (msg == "coin_recharge") {
            setShowDownloadEpisodeSelector(showDownloadEpisodeSelector, false)
            onUpgradeRequired("coin_recharge")
        } else {
            setShowMessage(showMessage, msg)
        }
    }
}
