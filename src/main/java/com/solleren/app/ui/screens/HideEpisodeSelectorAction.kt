/*
 * Wraps hiding the download episode selector as a no-argument callback that sets its flag to
 * false.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

private class HideEpisodeSelectorAction(
    private val showDownloadEpisodeSelector: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowDownloadEpisodeSelector(showDownloadEpisodeSelector, false)
    }
}
