/*
 * Waits 100 ms, then animates the list to the given index; an exception from the scroll is logged
 * instead of reaching the caller.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

private suspend fun scrollToCompletedItem(completedListState: LazyListState, index: Int) {
    delay(100)
    try {
        completedListState.animateScrollToItem(index)
    } catch (e: Exception) {
        Log.e("OfflinePlayScreen", "滚动失败", e)
    }
}
