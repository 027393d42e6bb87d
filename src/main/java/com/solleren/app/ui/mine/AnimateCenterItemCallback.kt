package com.solleren.app.ui.mine

import androidx.compose.foundation.gestures.animateScrollBy

/**
 * Its invoke ignores the Long argument and does nothing.
 */
private object AnimateCenterItemCallback : (Long) -> Unit {
    override fun invoke(frameTimeNanos: Long) {
        // 空实现
    }
}

/**
 * Scrolls so the item at index sits in the middle of the row. An item not laid out yet is first
 * scrolled into view.
 */
internal suspend fun animateCenterItem(state: androidx.compose.foundation.lazy.LazyListState, index: Int) {
    var item = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (item == null) {
        state.animateScrollToItem(index)
        item = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return
    }
    val info = state.layoutInfo
    val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
    state.animateScrollBy((item.offset + item.size / 2 - center).toFloat())
}
