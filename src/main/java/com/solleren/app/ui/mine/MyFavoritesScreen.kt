/*
 * Shows the user's favourites in two tabs, videos and download resources, each a paged lazy list
 * with its own items, page number, has-more flag, load-more flag and error. Both tabs share one
 * isLoading flag. The two load functions wrap loadListPage with the matching API call and record
 * the page number only when it reports success. A keyed LaunchedEffect loads page 1 of the tab on
 * screen whenever the tab or user changes. One effect per list collects a snapshotFlow of that
 * list's layout info, filtered by its flags, and hands each value to that tab's load-more handler.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.DownloadFavoriteItem
import com.solleren.app.data.User
import com.solleren.app.data.VideoFavoriteItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel

/** Loads one page of video favourites; append adds it to the list, otherwise it replaces the list. */
internal suspend fun loadVideoFavoritesPage(
    user: State<User?>,
    isLoadingMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    hasMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    items: MutableState<List<VideoFavoriteItem>>,
    page: Int,
    append: Boolean
) {
    // Without a signed-in user this returns before touching any state, so the flags, list and
    // error keep their values. The keyed effect calls it again once the id arrives.
    val uid = user.value?.id ?: return
    // The message is cleared before the request. A failure during this load is written back
    // through the callback passed to loadListPage.
    errorMessage.value = ""
    val loaded = loadListPage(isLoadingMore, isLoading, hasMore, items, append, { errorMessage.value = it }) {
        // The response is narrowed to a PageResult so that loadListPage treats video and download
        // pages alike.
        val res = RetrofitClient.apiService.getVideoFavorites(uid, page)
        PageResult(res.success, res.message, res.hasMore, res.items)
    }
    // currentPage moves only when loadListPage reports the page loaded. If page 3 fails,
    // currentPage stays at 2.
    if (loaded) currentPage.value = page
}

/** Loads one page of download favourites; append adds it to the list, otherwise it replaces the list. */
internal suspend fun loadDownloadFavoritesPage(
    user: State<User?>,
    isLoadingMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    items: MutableState<List<DownloadFavoriteItem>>,
    page: Int,
    append: Boolean
) {
    val uid = user.value?.id ?: return
    // The download tab uses null for "no error", where the video tab uses an empty string.
    errorMsg.value = null
    val loaded = loadListPage(isLoadingMore, isLoading, hasMore, items, append, { errorMsg.value = it }) {
        val res = RetrofitClient.apiService.getDownloadFavorites(uid, page)
        PageResult(res.success, res.message, res.hasMore, res.items)
    }
    if (loaded) currentPage.value = page
}

/**
 * Shared row for both tabs: a 96×54dp cover cropped to fill its box, a title cut to two lines with
 * an ellipsis, and an optional subtitle.
 */
@Composable
private fun FavoriteCard(cover: String, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MineColors.Surface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so screen readers treat the cover as decorative and read
        // only the title and subtitle.
        AsyncImage(
            model = cover,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 96.dp, height = 54.dp).clip(RoundedCornerShape(6.dp))
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = MineColors.TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // An empty subtitle drops both the spacer and the text, so the title sits alone.
            if (subtitle.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text(subtitle, color = MineColors.TextSecondary, fontSize = 12.sp)
            }
        }
    }
}

@Composable
internal fun VideoFavoriteItemCard(item: VideoFavoriteItem, onClick: (Int) -> Unit) {
    FavoriteCard(item.cover, item.title, item.favoriteAt.orEmpty()) { onClick(item.id) }
}

@Composable
internal fun DownloadFavoriteItemCard(item: DownloadFavoriteItem, onClick: (Int) -> Unit) {
    // A blank category becomes null so that listOfNotNull drops it, as it drops a null favoriteAt.
    // Category "A" with no date gives "A". Category "" with date d gives just d. Neither gives "",
    // and FavoriteCard then shows no subtitle row.
    FavoriteCard(item.cover, item.title, listOfNotNull(item.categoryTitle.ifEmpty { null }, item.favoriteAt).joinToString("  ")) { onClick(item.id) }
}

@Composable
fun MyFavoritesScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The initial value is null, so the first pass has no user and the first load returns at once.
    // It runs again when the id arrives.
    val user = authViewModel.currentUser.collectAsState(initial = null)
    // One flag serves both tabs. It starts true, so the first frame treats the list as loading.
    val isLoading = remember { mutableStateOf(true) }
    val selectedTab = remember { mutableStateOf(0) }
    val tabs = listOf("视频", "下载资源")

    // Video favourites
    val videoListState = rememberLazyListState()
    val videoItems = remember { mutableStateOf<List<VideoFavoriteItem>>(emptyList()) }
    val videoCurrentPage = remember { mutableStateOf(1) }
    val videoHasMore = remember { mutableStateOf(false) }
    val videoIsLoadingMore = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }

    // Download favourites
    val downloadListState = rememberLazyListState()
    val downloadFavoriteItems = remember { mutableStateOf<List<DownloadFavoriteItem>>(emptyList()) }
    val downloadFavoritesCurrentPage = remember { mutableStateOf(1) }
    val downloadFavoritesHasMore = remember { mutableStateOf(false) }
    val downloadFavoritesIsLoadingMore = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    // Each tab loads its first page when it is shown.
    LaunchedEffect(user.value?.id, selectedTab.value) {
        if (selectedTab.value == 0) {
            loadVideoFavoritesPage(user, videoIsLoadingMore, isLoading, errorMessage, videoHasMore, videoCurrentPage, videoItems, 1, append = false)
        } else {
            loadDownloadFavoritesPage(user, downloadFavoritesIsLoadingMore, isLoading, errorMsg, downloadFavoritesHasMore, downloadFavoritesCurrentPage, downloadFavoriteItems, 1, append = false)
        }
    }
    // The key is the remembered list state, so this collector starts once and lives for the whole
    // screen, whichever tab is shown.
    LaunchedEffect(videoListState) {
        VideoFavoritesLoadMoreFlow(snapshotFlow(VideoFavoritesLayoutInfoGetter(videoListState)), videoHasMore, videoIsLoadingMore, isLoading).collect { info ->
            videoFavoritesLoadMoreEffect(info, user, videoIsLoadingMore, isLoading, errorMessage, videoHasMore, videoCurrentPage, videoItems)
        }
    }
    LaunchedEffect(downloadListState) {
        // The trigger is built once per run of this effect and is bound to the download states.
        // Each filtered layout value is passed to it.
        val trigger = DownloadFavoritesLoadMoreTrigger(downloadFavoritesCurrentPage, user, downloadFavoritesIsLoadingMore, isLoading, errorMsg, downloadFavoritesHasMore, downloadFavoriteItems)
        snapshotFlow(DownloadFavoritesLayoutInfo(downloadListState))
            .filters(downloadFavoritesHasMore, downloadFavoritesIsLoadingMore, isLoading)
            .collect { trigger(it) }
    }

    RecordsScaffold("我的收藏", onBack) {
        Column {
            TabRow(selectedTabIndex = selectedTab.value, containerColor = MineColors.Surface, contentColor = MineColors.Primary) {
                MyFavoritesTabsContent(tabs, selectedTab)()
            }
            if (selectedTab.value == 0) {
                val items = videoItems.value
                // The video tab's empty-string error is turned into null here, so RecordsList
                // receives the same "no error" value as from the download tab.
                RecordsList(videoListState, isLoading.value, errorMessage.value.ifEmpty { null }, items.isEmpty()) {
                    // Item ids serve as keys. They must be unique across all loaded pages, because
                    // a lazy list rejects duplicate keys.
                    items(
                        count = items.size,
                        key = VideoFavoritesItemKey({ (it as VideoFavoriteItem).id }, items),
                        contentType = VideoFavoritesItemContentType(VideoFavoritesNoContentType, items)
                    ) { index -> VideoFavoritesItemContent(items, context)(this, index) }
                    // The footer reads only this tab's own load-more and has-more flags.
                    recordsFooter(videoIsLoadingMore.value, videoHasMore.value)
                }
            } else {
                val items = downloadFavoriteItems.value
                RecordsList(downloadListState, isLoading.value, errorMsg.value, items.isEmpty()) {
                    // Keys are item ids here too, so the same uniqueness rule across appended
                    // pages applies.
                    items(count = items.size, key = { items[it].id }) { index -> DownloadFavoriteItemContent(items, context)(this, index) }
                    recordsFooter(downloadFavoritesIsLoadingMore.value, downloadFavoritesHasMore.value)
                }
            }
        }
    }
}
