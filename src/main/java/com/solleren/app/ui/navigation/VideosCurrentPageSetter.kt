/*
 * Int callback that forwards each received value, with the held state, to setVideosCurrentPage.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState

private class VideosCurrentPageSetter(
    private val videosCurrentPage: MutableIntState
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        setVideosCurrentPage(videosCurrentPage, index)
    }
}
