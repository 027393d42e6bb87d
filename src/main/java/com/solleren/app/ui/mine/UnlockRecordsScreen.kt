/*
 * Shows the signed-in user's video unlock records as a paged, scrollable list. Two LaunchedEffects
 * share the screen's remembered state: one fetches a page from RetrofitClient whenever the user id
 * or currentPage changes, and the other watches the list's scroll position and raises currentPage
 * once the last row is visible. The result state then decides whether the screen shows a login
 * prompt, a spinner, an error, an empty message or the LazyColumn. Each row's time label comes
 * from formatTimeAgoUnlock, which turns a timestamp into elapsed-time text.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.VideoUnlockRecordItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.collectLatest
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Parses a "yyyy-MM-dd HH:mm:ss" string and buckets the elapsed milliseconds into a relative
 * label. Null or blank input gives "", and input that does not parse is returned trimmed but
 * otherwise unchanged.
 */
private fun formatTimeAgoUnlock(dateTimeString: String?): String {
    val s = dateTimeString?.trim() ?: ""
    if (s.isEmpty()) return ""
    return try {
        // A new formatter is built on every call, and it reads the timestamp as GMT+8 whatever the
        // device's own zone is.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("GMT+8")
        }
        val date = sdf.parse(s)
        if (date != null) {
            val now = System.currentTimeMillis()
            // A timestamp in the future gives a negative diff, which lands in the first branch.
            val diff = now - date.time
            when {
                diff < 10_000 -> "\u521a\u521a"
                // Whole seconds are truncated, so 42_500 ms gives 42.
                diff < 60_000 -> "${diff / 1000}\u79D2\u524D"
                diff < 3_600_000 -> {
                    val minutes = diff / 60_000
                    // Under 30 minutes the count is shown; from 30 to 59 minutes one fixed label
                    // is used, so 45 minutes and 31 minutes read the same.
                    if (minutes < 30) "${minutes}\u5206\u949F\u524D" else "\u534A\u5C0F\u65F6\u524D"
                }
                diff < 86_400_000 -> "${diff / 3_600_000}\u5C0F\u65F6\u524D"
                // Months are 30-day blocks: 40 days is 3_456_000_000 ms, which fails this check
                // and then gives 3_456_000_000 / 2_592_000_000 = 1 in the next branch.
                diff < 2_592_000_000 -> "${diff / 86_400_000}\u5929\u524D"
                diff < 31_536_000_000 -> "${diff / 2_592_000_000L}\u4E2A\u6708\u524D"
                else -> "${diff / 31_536_000_000L}\u5E74\u524D"
            }
        } else {
            s
        }
    } catch (e: Exception) {
        s
    }
}

@Composable
fun UnlockRecordsScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val listState = rememberLazyListState()
    
    // Items build up across pages, and page 1 replaces them. isLoading starts true so the spinner
    // shows before the first response arrives.
    var items by remember { mutableStateOf<List<VideoUnlockRecordItem>>(emptyList()) }
    var hasMore by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var currentPage by remember { mutableStateOf(1) }
    var isLoadingMore by remember { mutableStateOf(false) }

    // A change of key cancels the running fetch and starts a new one, so a user switch or a page
    // bump drops any request still in flight.
    LaunchedEffect(user?.id, currentPage) {
        val uid = user?.id ?: return@LaunchedEffect
        // Page 1 uses the full-screen spinner flag and later pages use the load-more flag, which
        // is passed on to the list content.
        if (currentPage == 1) isLoading = true else isLoadingMore = true
        errorMessage = null
        try {
            val res = RetrofitClient.apiService.getVideoUnlockRecords(uid, currentPage)
            if (res.success) {
                items = if (currentPage == 1) res.items else items + res.items
                hasMore = res.hasMore
            } else {
                errorMessage = res.message ?: "\u52A0\u8F7D\u5931\u8D25"
                // After a failed later page, paging stops so the scroll trigger cannot retry the
                // same failure forever. A failed first page leaves hasMore as it was.
                if (currentPage > 1) hasMore = false
            }
        } catch (e: Exception) {
            errorMessage = "\u7F51\u7EDC\u9519\u8BEF: ${e.message}"
            if (currentPage > 1) hasMore = false
        } finally {
            // Both flags are cleared even on error, so the scroll trigger's filter can pass again.
            isLoading = false
            isLoadingMore = false
        }
    }

    // Load the next page when the list is scrolled to its last item
    LaunchedEffect(user?.id, hasMore, isLoadingMore) {
        // The keys include hasMore and isLoadingMore, so this effect restarts when a page
        // finishes. That rebuilds the flow and resets distinctUntilChanged, so a list still short
        // enough to show its last row fires another load.
        if (user?.id == null) return@LaunchedEffect

        snapshotFlow {
            // With 20 items and index 19 visible, this is true. An empty list has no visible item,
            // so it gives false.
            val layoutInfo = listState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index
            lastVisible != null && lastVisible >= layoutInfo.totalItemsCount - 1
        }
            .distinctUntilChanged()
            .filter { atEnd ->
                atEnd && hasMore && !isLoadingMore && !isLoading
            }
            .collectLatest {
                // Load next page
                currentPage += 1
            }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        "\u5DF2\u89E3\u9501",
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { onBack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "\u8FD4\u56DE", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = MineColors.Background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Branch order matters here. Spinner and error text take the whole screen only while
            // there are no items, so errors or reloads after rows are shown keep the list in
            // place.
            when {
                user?.id == null -> {
                    Text(
                        "\u8BF7\u5148\u767B\u5F55",
                        color = Color(0xFF9CA3AF),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.TopCenter).padding(16.dp)
                    )
                }
                isLoading && items.isEmpty() -> {
                    CircularProgressIndicator(color = MineColors.Primary, modifier = Modifier.align(Alignment.Center))
                }
                errorMessage != null && items.isEmpty() -> {
                    Text(errorMessage ?: "", color = Color.White, fontSize = 14.sp, modifier = Modifier.align(Alignment.Center))
                }
                items.isEmpty() -> {
                    Text("\u6682\u65E0\u8BB0\u5F55", color = Color(0xFF6B7280), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Center))
                }
                else -> {
                    // listState is the same state object the scroll effect reads. It is attached
                    // only in this branch, so the end check sees no visible items while the other
                    // states are shown.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        unlockRecordItems(
                            items = items,
                            context = context,
                            isLoadingMore = isLoadingMore
                        )
                    }
                }
            }
        }
    }
}

/** The list of UnlockRecordsLazyContent over this composition's values. */
internal fun LazyListScope.unlockRecordItems(
    items: List<VideoUnlockRecordItem>,
    context: Context,
    isLoadingMore: Boolean
) {
    // New state holders are built on every call from the current values, and the resulting
    // UnlockRecordsLazyContent is invoked on this LazyListScope.
    UnlockRecordsLazyContent(mutableStateOf(items), context, mutableStateOf(isLoadingMore))(this)
}

/** A tap opens the unlocked video in the player. */
internal fun unlockRecordClick(context: Context, item: VideoUnlockRecordItem) {
    // A VideoFavoriteItemOpener is built for the given context and invoked with only the record's
    // videoId.
    VideoFavoriteItemOpener(context)(item.videoId)
}

/**
 * Each row has a fixed 96×54 dp cropped cover, and a text column whose weight(1f) takes the rest
 * of the width.
 */
@Composable
internal fun unlockRecordContent(item: VideoUnlockRecordItem) {
    Row(modifier = Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(
            model = item.cover,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 96.dp, height = 54.dp).clip(RoundedCornerShape(6.dp))
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, color = MineColors.TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            // When unlockTime is null or blank the time part is empty, so the line ends after the
            // coin amount and the two spaces.
            Text("\u6D88\u8017 ${item.coinAmount} \u91D1\u5E01  ${formatTimeAgoUnlock(item.unlockTime)}", color = MineColors.TextSecondary, fontSize = 12.sp)
        }
    }
}
