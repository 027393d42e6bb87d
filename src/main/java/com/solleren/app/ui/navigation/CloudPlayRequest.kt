/*
 * Copies the chosen video's id, title and optional cover into shared state, then raises the flag
 * that shows the cloud play screen.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class CloudPlayRequest(
    private val cloudVideoId: MutableState<Int>,
    private val cloudVideoTitle: MutableState<String>,
    private val cloudVideoCover: MutableState<String?>,
    private val cloudIsHistory: MutableState<Boolean>,
    private val showCloudPlayScreen: MutableState<Boolean>
) : (Int, String, String?) -> Unit {
    override fun invoke(videoId: Int, title: String, cover: String?) {
        cloudVideoId.value = videoId
        cloudVideoTitle.value = title
        cloudVideoCover.value = cover
        // Set to true on every call, since this callback takes no parameter for it.
        cloudIsHistory.value = true
        showCloudPlayScreen.value = true
    }
}
