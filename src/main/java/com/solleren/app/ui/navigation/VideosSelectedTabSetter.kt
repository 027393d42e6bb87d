/*
 * Int callback that forwards each received value, with the held state, to setVideosSelectedTab.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState

private class VideosSelectedTabSetter(
    private val videosSelectedTab: MutableIntState
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        setVideosSelectedTab(videosSelectedTab, index)
    }
}
