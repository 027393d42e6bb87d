/*
 * Holds the shared pieces of the records screens: the scaffold, row card, empty card and page
 * footers, plus the paging helpers. loadListPage fetches one page, replaces or appends rows,
 * updates hasMore and clears the loading flags. collectListScroll forwards list layouts only while
 * a further page exists and nothing is loading. PlayRecordsScreen pages by changing currentPage,
 * which restarts its keyed effect. DownloadRecordsScreen loads page 1 whenever the user id changes
 * and advances currentPage only after a page loads.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.DownloadRecordItem
import com.solleren.app.data.PlayRecordItem
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.BackArrowButton
import kotlin.coroutines.cancellation.CancellationException

/** Card shown in place of an empty list. */
@Composable
internal fun EmptyCard(text: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MineColors.Surface, RoundedCornerShape(10.dp))
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = MineColors.TextSecondary, fontSize = 13.sp)
    }
}

/** Title row plus a second line, the layout of every records list. */
@Composable
internal fun RecordRow(title: String, subtitle: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MineColors.Surface, RoundedCornerShape(10.dp))
            .padding(12.dp)
    ) {
        // Titles longer than two lines are cut off.
        Text(title, color = MineColors.TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
        // An empty subtitle draws no second line; download records pass "" and show only the
        // title.
        if (subtitle.isNotEmpty()) Text(subtitle, color = MineColors.TextSecondary, fontSize = 12.sp)
    }
}

/** Scaffold with the back arrow that all records screens share. */
@Composable
internal fun RecordsScaffold(title: String, onBack: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title, color = MineColors.TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = { BackArrowButton(tint = MineColors.TextPrimary, onClick = onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = MineColors.Background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) { content() }
    }
}

/**
 * Small spinner shown at the bottom of a list while the next page loads.
 */
@Composable
internal fun loadingMoreFooter() {
    Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MineColors.Primary, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}

@Composable
internal fun endOfListFooter() {
    Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        Text("\u6CA1\u6709\u66F4\u591A\u4E86", color = MineColors.Disabled, fontSize = 12.sp)
    }
}

/** Page footer of the records lists: spinner while loading more, end text once no page is left. */
internal fun LazyListScope.recordsFooter(isLoadingMore: Boolean, hasMore: Boolean) {
    // Loading more takes precedence. While hasMore is true and nothing is loading, no footer is
    // added; the end text appears only once hasMore is false.
    if (isLoadingMore) item { loadingMoreFooter() }
    else if (!hasMore) item { endOfListFooter() }
}

/**
 * Getter and setter for the page state, read and written at call time.
 */
internal fun playRecordsPage(currentPage: MutableState<Int>): Int = currentPage.value

internal fun setPlayRecordsPage(currentPage: MutableState<Int>, page: Int) {
    currentPage.value = page
}

@Composable
fun PlayRecordsScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val listState = rememberLazyListState()
    val items = remember { mutableStateOf<List<PlayRecordItem>>(emptyList()) }
    val currentPage = remember { mutableStateOf(1) }
    // False until a page reports more, so scrolling triggers nothing before the first load.
    val hasMore = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    // Page 1 replaces the list, later pages append.
    LaunchedEffect(user.value?.id, currentPage.value) {
        // With no user yet the effect returns without loading, and isLoading stays true, so the
        // spinner shows until a user arrives.
        val uid = user.value?.id ?: return@LaunchedEffect
        val page = currentPage.value
        val loaded = loadListPage(isLoadingMore, isLoading, hasMore, items, append = page != 1, { errorMsg.value = it }) {
            val res = RetrofitClient.apiService.getPlayRecords(uid, page)
            PageResult(res.success, res.message, res.hasMore, res.items)
        }
        // A failed later page ends paging instead of moving on to the page after it.
        if (!loaded && page > 1) hasMore.value = false
    }
    LaunchedEffect(listState) {
        // Runs for the screen's lifetime; collectListScroll passes on a layout only while another
        // page exists and no load is running.
        collectListScroll(ListLayoutInfoProvider(listState), hasMore, isLoading, isLoadingMore) { checkNextPageLoad(it, currentPage, isLoadingMore) }
    }

    RecordsScaffold("播放记录", onBack) {
        RecordsList(listState, isLoading.value, errorMsg.value, items.value.isEmpty()) {
            // Ids must be unique across all loaded pages, because LazyColumn rejects duplicate
            // keys.
            items(items.value, key = { it.id }) { RecordRow(it.title, it.playTime) }
            recordsFooter(isLoadingMore.value, hasMore.value)
        }
    }
}

/** Spinner, error, empty card or the list, in that order. */
@Composable
internal fun RecordsList(
    listState: androidx.compose.foundation.lazy.LazyListState,
    isLoading: Boolean,
    errorMsg: String?,
    isEmpty: Boolean,
    content: LazyListScope.() -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The spinner and error text replace the list only when it is empty. A reload or error
        // with rows already loaded keeps the list on screen and does not show the error here.
        when {
            isLoading && isEmpty -> CircularProgressIndicator(color = MineColors.Primary, modifier = Modifier.align(Alignment.Center))
            errorMsg != null && isEmpty -> Text(errorMsg, color = MineColors.TextPrimary, fontSize = 14.sp, modifier = Modifier.align(Alignment.Center))
            isEmpty -> Box(Modifier.padding(16.dp)) { EmptyCard("暂无记录") }
            else -> LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = content
            )
        }
    }
}

/**
 * A row-type-neutral result shape, so loadListPage serves any records list.
 */
internal class PageResult<T>(val success: Boolean, val message: String?, val hasMore: Boolean, val rows: List<T>)

/**
 * Loads one page through fetch; append adds it to the list, otherwise it replaces the list.
 * A failure's text goes to showError; true once the page is in.
 */
internal suspend fun <T> loadListPage(
    isLoadingMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    items: MutableState<List<T>>,
    append: Boolean,
    showError: (String) -> Unit,
    fetch: suspend () -> PageResult<T>
): Boolean {
    /**
     * Append turns on only the footer spinner, while a replace turns on the full-screen one.
     */
    if (append) isLoadingMore.value = true else isLoading.value = true
    try {
        val res = fetch()
        if (res.success) {
            // With 20 rows loaded and a 20-row page appended, the list holds 40; a replace keeps
            // just the new 20.
            items.value = if (append) items.value + res.rows else res.rows
            hasMore.value = res.hasMore
            return true
        } else showError(res.message ?: "加载失败")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        showError("网络错误: ${e.message}")
    } finally {
        // Both flags are cleared whichever one was set, on success, failure or throw.
        isLoading.value = false
        isLoadingMore.value = false
    }
    /**
     * Reached on a non-success answer or a caught exception.
     */
    return false
}

/** Hands each layout of the list to onScroll while a further page is there and nothing is loading. */
internal suspend fun collectListScroll(
    layoutInfo: () -> LazyListLayoutInfo,
    hasMore: State<Boolean>,
    isLoading: State<Boolean>,
    isLoadingMore: State<Boolean>,
    onScroll: suspend (LazyListLayoutInfo) -> Unit
) {
    // The flags are rechecked on each emitted layout, so scrolling during a load does nothing.
    snapshotFlow(layoutInfo).collect { info ->
        if (hasMore.value && !isLoading.value && !isLoadingMore.value) onScroll(info)
    }
}

/** Loads one page of download records; append adds it to the list, otherwise it replaces the list. */
internal suspend fun loadDownloadRecordsPage(
    user: State<User?>,
    isLoadingMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    items: MutableState<List<DownloadRecordItem>>,
    page: Int,
    append: Boolean
) {
    // With no user, nothing loads and the flags keep their values.
    val uid = user.value?.id ?: return
    // Clears an old error so RecordsList stops showing it once loading begins.
    errorMsg.value = null
    val loaded = loadListPage(isLoadingMore, isLoading, hasMore, items, append, { errorMsg.value = it }) {
        val res = RetrofitClient.apiService.getDownloadRecords(uid, page)
        PageResult(res.success, res.message, res.hasMore, res.items)
    }
    // currentPage moves only after success, so a failed page leaves it at the last loaded page.
    if (loaded) currentPage.value = page
}

@Composable
fun DownloadRecordsScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val listState = rememberLazyListState()
    val items = remember { mutableStateOf<List<DownloadRecordItem>>(emptyList()) }
    val currentPage = remember { mutableStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    // Keyed on the user id, so a change of user reloads page 1 and replaces the list.
    LaunchedEffect(user.value?.id) {
        loadDownloadRecordsPage(user, isLoadingMore, isLoading, errorMsg, hasMore, currentPage, items, 1, append = false)
    }
    LaunchedEffect(listState) {
        // Built once per list state and reused for every layout that collectListScroll passes on.
        val trigger = DownloadRecordsLoadMoreTrigger(currentPage, user, isLoadingMore, isLoading, errorMsg, hasMore, items)
        collectListScroll(DownloadRecordsLayoutInfo(listState), hasMore, isLoading, isLoadingMore) { trigger(it) }
    }

    RecordsScaffold("下载记录", onBack) {
        RecordsList(listState, isLoading.value, errorMsg.value, items.value.isEmpty()) {
            items(items.value, key = { it.id }) { RecordRow(it.title, "") }
            recordsFooter(isLoadingMore.value, hasMore.value)
        }
    }
}
