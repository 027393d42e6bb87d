/*
 * Adds one item to a lazy list that holds a row of three tabs (最新/推荐/精华). Tapping a tab writes its
 * key into selectedTab, resets page to 1 and reloads posts from scratch through loadPosts, passing
 * every shared state holder along. Each tab's highlight comes from comparing selectedTab with that
 * tab's key, so the row redraws whenever selectedTab changes.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.CommunityPostItem

import kotlinx.coroutines.CoroutineScope

/** 社区 Tab 行（最新/推荐/精华） */
@Suppress("LongParameterList")
private fun communityTabRowContent(
    scope: LazyListScope,
    selectedTab: MutableState<String>,
    page: MutableState<Int>,
    coroutineScope: CoroutineScope,
    searchText: String,
    isLoading: MutableState<Boolean>,
    posts: MutableState<List<CommunityPostItem>>,
    selectedBoardId: MutableState<Int?>,
    categoryTitle: MutableState<String>,
    totalCount: MutableState<Int>,
    hasMore: MutableState<Boolean>,
) {
    // The whole row is a single list item, so it scrolls together with the posts.
    scope.item {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The keys "latest", "recommend" and "essence" are compared with selectedTab.value, so
            // any other value leaves no tab highlighted.
            CommunityTab("最新", selectedTab.value == "latest") {
                // The tab and the page are set before the call, so the states handed to loadPosts
                // already hold the new tab and page 1.
                selectedTab.value = "latest"; page.value = 1
                // There is no check for the current tab, so tapping the tab that is already
                // selected still reloads from page 1.
                loadPosts(coroutineScope, searchText, isLoading, posts, page, selectedBoardId, selectedTab, categoryTitle, totalCount, hasMore, reset = true)
            }
            CommunityTab("推荐", selectedTab.value == "recommend") {
                selectedTab.value = "recommend"; page.value = 1
                loadPosts(coroutineScope, searchText, isLoading, posts, page, selectedBoardId, selectedTab, categoryTitle, totalCount, hasMore, reset = true)
            }
            CommunityTab("精华", selectedTab.value == "essence") {
                selectedTab.value = "essence"; page.value = 1
                loadPosts(coroutineScope, searchText, isLoading, posts, page, selectedBoardId, selectedTab, categoryTitle, totalCount, hasMore, reset = true)
            }
        }
    }
}
