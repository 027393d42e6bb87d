/*
 * Lays out videos two to a row in a lazy column and loads further pages via the shared
 * LoadMoreAtListEnd. An empty list shows emptyText and nothing else. LoadMoreAtListEnd watches
 * this listState and fires onLoadMore when the last laid-out row is visible, hasMore is true and
 * no load runs. A footer spinner appears while isLoadingMore.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.Video

/**
 * Two-column list of VideoCards that calls onLoadMore when its last row comes into view.
 * VideoCard always draws its level ribbon, so showLevelBadge (passed true by search) changes nothing.
 */
@Composable
fun VideoInfiniteScrollList(
    videos: List<Video>,
    isVip: Boolean,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    emptyText: String,
    showLevelBadge: Boolean,
    onLoadMore: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP"
) {
    // Returning early means no list state and no load-more check exist for an empty list, so the
    // first page must come from the caller.
    if (videos.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(emptyText, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
        }
        return
    }
    val listState = rememberLazyListState()
    // Passing videos re-keys the check on its size, so after a page is appended the end test runs
    // again against the new count.
    LoadMoreAtListEnd(listState, videos, hasMore, isLoadingMore, onLoadMore)
    // Pairs the videos into rows. For example, five videos become rows of 2, 2 and 1.
    val rows = videos.chunked(2)
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        // Items are rows, not videos, so the load-more end test compares row indices.
        items(rows.size) { r ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                rows[r].forEach { video ->
                    VideoCard(
                        video = video,
                        isVip = isVip,
                        onClick = { onVideoClick(video.id) },
                        modifier = Modifier.weight(1f),
                        vipName = vipName,
                        svipName = svipName
                    )
                }
                // A lone last video gets an equal-weight spacer beside it, so it keeps half the
                // width instead of stretching across the row.
                if (rows[r].size < 2) Spacer(modifier = Modifier.weight(1f))
            }
        }
        // The footer is one extra lazy item after the rows, so it also counts in the total the end
        // test compares against.
        if (isLoadingMore) {
            item { LoadingMoreFooter() }
        }
    }
}
