/*
 * Renders the trailing item of the community post list. It picks one of three outcomes from
 * caller-owned state: ask for the next page, show a loading hint, or show an empty state. It reads
 * hasMore, isLoading and posts to choose a branch and clears shouldLoadMore. All the other holders
 * are only forwarded to buildLoadMoreAction, whose returned block runs as a LaunchedEffect.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.R
import com.solleren.app.data.CommunityPostItem
import com.solleren.app.ui.common.EmptyState
import kotlinx.coroutines.CoroutineScope

// Footer of the post list: triggers loading the next page, shows a loading hint or the empty state.
class CommunityFooterItem(
    private val searchText: String,
    private val isLoading: MutableState<Boolean>,
    private val shouldLoadMore: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val page: MutableState<Int>,
    private val scope: CoroutineScope,
    private val posts: MutableState<List<CommunityPostItem>>,
    private val selectedBoardId: MutableState<Int?>,
    private val selectedTab: MutableState<String>,
    private val categoryTitle: MutableState<String>,
    private val totalCount: MutableState<Int>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The effect is keyed only on hasMore.value, so it restarts when that flag changes, not
        // when a freshly built action object is passed on recomposition.
        if (hasMore.value && !isLoading.value) {
            LaunchedEffect(
                hasMore.value,
                buildLoadMoreAction(
                    hasMore,
                    isLoading,
                    shouldLoadMore,
                    page,
                    scope,
                    searchText,
                    posts,
                    selectedBoardId,
                    selectedTab,
                    categoryTitle,
                    totalCount
                )
            )
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                Text("加载中...", color = Color(0xFF9CA3AF), fontSize = 14.sp)
            }
        } else if (isLoading.value) {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                Text("加载中...", color = Color(0xFF9CA3AF), fontSize = 14.sp)
            }
        } else if (!isLoading.value && posts.value.isEmpty()) {
            // This branch is reached only when hasMore is false, loading is false and posts is
            // empty. With searchText "abc" it shows a not-found message naming "abc"; with blank
            // text it shows the no-posts prompt.
            EmptyState(
                if (searchText.isNotBlank()) "未找到\"$searchText\"相关内容" else "暂无发帖",
                if (searchText.isNotBlank()) "换个关键词试试吧" else "快来发布第一条帖子吧",
                R.drawable.ic_forum
            )
        }
        // This runs whichever branch is shown, each time isLoading changes, so a pending load-more
        // request is dropped once loading finishes.
        LaunchedEffect(isLoading.value) {
            if (!isLoading.value && shouldLoadMore.value) shouldLoadMore.value = false
        }
    }
}
