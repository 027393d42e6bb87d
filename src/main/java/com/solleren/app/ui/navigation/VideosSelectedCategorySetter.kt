/*
 * Int callback that forwards each received value, with the held state, to
 * setVideosSelectedCategoryId, although the parameter is named index.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState

private class VideosSelectedCategorySetter(
    private val videosSelectedCategoryId: MutableIntState
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        setVideosSelectedCategoryId(videosSelectedCategoryId, index)
    }
}
