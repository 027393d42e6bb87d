/*
 * A Compose search screen that keeps a per-area keyword history in SharedPreferences, runs keyword
 * searches against VideoService and pages in more results. The area picks the endpoint:
 * "low_member" uses the VIP listing and any other area uses the SVIP listing. The screen holds its
 * state in remembered MutableState holders and passes them to top-level helpers, which change them
 * from coroutines on the screen's scope. performSearch resets paging, loads page 1 and records the
 * keyword in the history on success. loadMore appends the following pages, and both helpers use
 * currentKeyword to drop responses that arrive after the keyword has changed.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.api.VideoService
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.model.Video
import com.solleren.app.ui.components.VideoInfiniteScrollList
import com.solleren.app.ui.theme.LocalIsDarkTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 搜索页面（Compose版本）
 */
@Composable
fun SearchScreen(
    area: String,
    token: String,
    onBack: () -> Unit,
    onVideoClick: (Int) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isDark = LocalIsDarkTheme.current
    // Only the exact area "low_member" counts as VIP; for example an area of "high_member" or ""
    // gives false and sends every request to the SVIP endpoint.
    val isVip = area == "low_member"

    // 获取 VIP/SVIP 名称
    val membershipManager = remember { MembershipManager.getInstance(context) }
    // The synchronous getter seeds the names so the first frame already has labels, before the
    // suspend refresh below runs.
    val vipName = remember { androidx.compose.runtime.mutableStateOf(membershipManager.getVipNameSync()) }
    val svipName = remember { androidx.compose.runtime.mutableStateOf(membershipManager.getSvipNameSync()) }
    // The Unit key runs this once while the screen stays in composition. A value is written only
    // when it differs, so an unchanged name causes no extra recomposition. Any exception is
    // swallowed and the synchronous values stay in place.
    LaunchedEffect(Unit) {
        try {
            val freshVip = membershipManager.getVipName()
            val freshSvip = membershipManager.getSvipName()
            if (freshVip != vipName.value) vipName.value = freshVip
            if (freshSvip != svipName.value) svipName.value = freshSvip
        } catch (_: Exception) {}
    }

    // 搜索状态
    val searchText = remember { mutableStateOf("") }
    // The history is read from preferences once, when the screen first composes. After that, this
    // state and the stored string are updated together by the save, remove and clear helpers.
    val searchHistory = remember { mutableStateOf(loadSearchHistory(context, area)) }
    val searchResults = remember { mutableStateOf<List<Video>>(emptyList()) }
    val isSearching = remember { mutableStateOf(false) }
    val hasSearched = remember { mutableStateOf(false) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(true) }
    // This is the last page already merged into searchResults. performSearch resets it to 1, and
    // loadMore increments it only after a page succeeds.
    val currentPage = remember { mutableStateOf(1) }
    // This is the keyword whose results are on screen. The coroutines in performSearch and
    // loadMore compare their own keyword with it to discard stale responses.
    val currentKeyword = remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = if (isDark) Color(0xFF1A1A1A) else Color.White
            ) {
                // 顶部搜索栏
                val onSearch = {
                    performSearch(
                        scope, isSearching, hasSearched, searchResults,
                        currentPage, hasMore, currentKeyword,
                        isVip, token, context, area, searchHistory, searchText.value
                    )
                }
                // onSearch reads searchText.value only when it is invoked, so the keyboard search
                // key and the search icon both search whatever is in the box at that moment. Blank
                // text is then ignored inside performSearch.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null,
                            tint = if (isDark) Color.White else Color.Black
                        )
                    }
                    // ImeAction.Search shows a search key on the soft keyboard, and
                    // KeyboardActions sends that key to the same onSearch path as the icon button.
                    TextField(
                        value = searchText.value,
                        onValueChange = { searchText.value = it },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { onSearch() })
                    )
                    IconButton(onClick = { onSearch() }) {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            tint = if (isDark) Color.White else Color.Black
                        )
                    }
                }
            }
        },
        containerColor = if (isDark) Color(0xFF0F0F0F) else Color(0xFFF5F5F5)
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The branches are checked in order: a spinner while page 1 loads, then the result
            // list, then the history. Because hasSearched is never reset, the history panel does
            // not come back on this screen instance after the first search. With no search and an
            // empty history, the body stays blank.
            when {
                isSearching.value -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                hasSearched.value -> {
                    // This branch is also reached when a search returned nothing or failed, with
                    // searchResults empty. In that case emptyText is passed for the list to show.
                    // Paging requests go through loadMore with the same shared state.
                    VideoInfiniteScrollList(
                        videos = searchResults.value,
                        isVip = isVip,
                        isLoadingMore = isLoadingMore.value,
                        hasMore = hasMore.value,
                        emptyText = "未找到相关视频",
                        showLevelBadge = true,
                        onLoadMore = { loadMore(scope, isLoadingMore, hasMore, isVip, token, currentPage, currentKeyword, searchResults) },
                        onVideoClick = onVideoClick,
                        vipName = vipName.value,
                        svipName = svipName.value
                    )
                }
                // A tapped history entry is written into the box and then searched directly by its
                // keyword, not through searchText. A removal or a clear persists the change first,
                // and the returned list then replaces the state.
                searchHistory.value.isNotEmpty() -> {
                    SearchHistory(
                        history = searchHistory.value,
                        isDark = isDark,
                        onHistoryClick = { keyword ->
                            searchText.value = keyword
                            performSearch(
                                scope, isSearching, hasSearched, searchResults,
                                currentPage, hasMore, currentKeyword,
                                isVip, token, context, area, searchHistory, keyword
                            )
                        },
                        onRemoveItem = { keyword ->
                            searchHistory.value = removeSearchHistory(context, area, keyword, searchHistory.value)
                        },
                        onClearAll = {
                            searchHistory.value = clearSearchHistory(context, area)
                        }
                    )
                }
            }
        }
    }
}

/**
 * 搜索历史面板
 */
@Composable
private fun SearchHistory(
    history: List<String>,
    isDark: Boolean,
    onHistoryClick: (String) -> Unit,
    onRemoveItem: (String) -> Unit,
    onClearAll: () -> Unit
) {
    // The outer padding spaces the rounded card from the screen edges, and the inner padding
    // applied after the background insets its content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (isDark) Color(0xFF1A1A1A) else Color.White)
            .padding(16.dp)
    ) {
        Column {
            // 标题行
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.History,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = (if (isDark) Color.White else Color.Black).copy(alpha = 0.54f)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "搜索历史",
                    style = TextStyle(
                        color = if (isDark) Color.White else Color.Black.copy(alpha = 0.87f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W500
                    )
                )
                Spacer(modifier = Modifier.weight(1f))
                // indication = null removes the ripple, so "清空" gives no visual press feedback. It
                // wipes this area's history in a single call.
                Text(
                    text = "清空",
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onClearAll() },
                    style = TextStyle(
                        color = (if (isDark) Color.White else Color.Black).copy(alpha = 0.54f),
                        fontSize = 13.sp
                    )
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 历史记录列表
            history.forEach { keyword ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onHistoryClick(keyword) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.AccessTime,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = (if (isDark) Color.White else Color.Black).copy(alpha = 0.38f)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        text = keyword,
                        modifier = Modifier.weight(1f),
                        style = TextStyle(
                            color = if (isDark) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.87f),
                            fontSize = 14.sp
                        )
                    )
                    // Only the close icon removes the entry. A tap elsewhere in the row runs a
                    // search for it instead.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "删除",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onRemoveItem(keyword) },
                        tint = (if (isDark) Color.White else Color.Black).copy(alpha = 0.38f)
                    )
                }
            }
        }
    }
}

// ===== 搜索辅助方法 =====

private fun loadSearchHistory(context: Context, area: String): List<String> {
    // All areas share one preferences file, and each area's history is a single string stored
    // under "history_<area>". A missing or empty value gives an empty list. Otherwise the string
    // is split on "|||" and empty pieces are dropped, so "cat|||dog" yields [cat, dog].
    val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
    val key = "history_$area"
    val historyStr = prefs.getString(key, "") ?: ""
    return if (historyStr.isEmpty()) emptyList() else historyStr.split("|||").filter { it.isNotEmpty() }
}

/**
 * A repeated keyword moves to the front instead of being duplicated. For example, [a, b, c] saving
 * b gives [b, a, c], and an 11th distinct keyword pushes the oldest one off the 10-entry cap.
 * apply() writes to disk asynchronously, and the returned list is what callers put into state.
 */
private fun saveSearchHistory(context: Context, area: String, keyword: String, currentHistory: List<String>): List<String> {
    val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
    val key = "history_$area"
    val updated = currentHistory.toMutableList()
    updated.remove(keyword)
    updated.add(0, keyword)
    val trimmed = updated.take(10)
    prefs.edit().putString(key, trimmed.joinToString("|||")).apply()
    return trimmed
}

/**
 * remove() drops the first equal entry; an absent keyword leaves the list unchanged but it is
 * still rewritten. An emptied list is stored as "", which loadSearchHistory reads back as empty.
 */
internal fun removeSearchHistory(context: Context, area: String, keyword: String, currentHistory: List<String>): List<String> {
    val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
    val key = "history_$area"
    val updated = currentHistory.toMutableList()
    updated.remove(keyword)
    prefs.edit().putString(key, updated.joinToString("|||")).apply()
    return updated
}

/**
 * The key is deleted rather than set to "", and the empty list returned lets the caller reset its
 * state in one assignment.
 */
internal fun clearSearchHistory(context: Context, area: String): List<String> {
    val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
    val key = "history_$area"
    prefs.edit().remove(key).apply()
    return emptyList()
}

/**
 * Starts a fresh search: it resets the shared paging state synchronously, then fetches page 1 in a
 * coroutine and fills the results and history when the request succeeds.
 */
internal fun performSearch(
    scope: CoroutineScope,
    isSearching: MutableState<Boolean>,
    hasSearched: MutableState<Boolean>,
    searchResults: MutableState<List<Video>>,
    currentPage: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    currentKeyword: MutableState<String>,
    isVip: Boolean,
    token: String,
    context: Context,
    area: String,
    searchHistory: MutableState<List<String>>,
    keyword: String
) {
    // Whitespace-only input is ignored, but the keyword itself is not trimmed. For example, " cat
    // " is sent to the service and saved in the history with its spaces.
    if (keyword.trim().isEmpty()) return

    // All state is reset before the request starts, so the spinner branch shows at once and any
    // older page still in the list is cleared. Setting currentKeyword here makes responses from an
    // earlier keyword stale.
    isSearching.value = true
    hasSearched.value = true
    searchResults.value = emptyList()
    currentPage.value = 1
    hasMore.value = true
    currentKeyword.value = keyword

    scope.launch {
        try {
            val result = if (isVip) {
                // The first request of a search always asks for page 1 with the given keyword.
                VideoService.getVipLatestVideos(token, 1, 0, keyword)
            } else {
                VideoService.getSvipLatestVideos(token, 1, 0, keyword)
            }

            // A response whose keyword no longer matches is dropped without clearing isSearching,
            // which leaves that to the newer search. The keyword is saved to the history only
            // after a successful response.
            result.onSuccess { response ->
                if (currentKeyword.value != keyword) return@onSuccess
                searchResults.value = response.videos
                hasMore.value = response.hasMore
                isSearching.value = false
                // 保存搜索历史
                searchHistory.value = saveSearchHistory(context, area, keyword, searchHistory.value)
            }.onFailure {
                // On failure the spinner stops while hasSearched stays true, so the empty list
                // with its empty text is shown.
                isSearching.value = false
            }
        } catch (e: Exception) {
            // This covers exceptions thrown by the service call itself rather than returned as a
            // failed Result.
            isSearching.value = false
        }
    }
}

/**
 * Appends the next page of the current keyword. It is guarded so only one page request runs at a
 * time, and none runs once the service has reported that no more pages exist.
 */
internal fun loadMore(
    scope: CoroutineScope,
    isLoadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    isVip: Boolean,
    token: String,
    currentPage: MutableState<Int>,
    currentKeyword: MutableState<String>,
    searchResults: MutableState<List<Video>>
) {
    // This guard drops repeated load-more triggers while a page is in flight, and drops all of
    // them after hasMore turns false.
    if (isLoadingMore.value || !hasMore.value) return

    isLoadingMore.value = true

    scope.launch {
        try {
            val startTime = System.currentTimeMillis()
            // The keyword is captured before the request so the response can be checked against
            // whatever keyword is current when it returns.
            val keyword = currentKeyword.value
            val result = if (isVip) {
                // currentPage is not advanced until success, so a failed page is asked for again
                // on the next trigger. For example, if page 3 fails, the next call requests page 3
                // again.
                VideoService.getVipLatestVideos(token, currentPage.value + 1, 0, currentKeyword.value)
            } else {
                VideoService.getSvipLatestVideos(token, currentPage.value + 1, 0, currentKeyword.value)
            }

            // The loading state is held for at least 500 ms. For example, a reply after 120 ms
            // waits another 380 ms, and one after 700 ms does not wait.
            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed < 500) delay(500 - elapsed)

            // If a new keyword was searched meanwhile, this page belongs to old results, so only
            // the loading flag is cleared.
            result.onSuccess { response ->
                if (currentKeyword.value != keyword) {
                    isLoadingMore.value = false
                    return@onSuccess
                }
                // The new page is appended as a new list, not mutated in place, so the state
                // change triggers recomposition.
                searchResults.value = searchResults.value + response.videos
                currentPage.value += 1
                hasMore.value = response.hasMore
                isLoadingMore.value = false
            }
            // On failure only the flag is cleared. hasMore keeps its value, so the list can ask
            // again.
            result.onFailure {
                isLoadingMore.value = false
            }
        } catch (e: Exception) {
            isLoadingMore.value = false
        }
    }
}

// ===== 搜索栏回调 =====

/** Writes the typed text into the search box state. */
internal fun SearchTextChange(searchText: MutableState<String>): (String) -> Unit = { searchText.value = it }

/** Keyboard search key: searches for the text in the box. */
internal fun SearchAction(
    searchText: MutableState<String>,
    scope: CoroutineScope,
    isSearching: MutableState<Boolean>,
    hasSearched: MutableState<Boolean>,
    searchResults: MutableState<List<Video>>,
    currentPage: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    currentKeyword: MutableState<String>,
    isVip: Boolean,
    token: String,
    context: Context,
    area: String,
    searchHistory: MutableState<List<String>>
): KeyboardActionScope.() -> Unit = {
    SearchClick(
        searchText, scope, isSearching, hasSearched, searchResults, currentPage, hasMore,
        currentKeyword, isVip, token, context, area, searchHistory
    )()
}

/** The 搜索 label: searches for the text in the box. */
internal fun SearchClick(
    searchText: MutableState<String>,
    scope: CoroutineScope,
    isSearching: MutableState<Boolean>,
    hasSearched: MutableState<Boolean>,
    searchResults: MutableState<List<Video>>,
    currentPage: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    currentKeyword: MutableState<String>,
    isVip: Boolean,
    token: String,
    context: Context,
    area: String,
    searchHistory: MutableState<List<String>>
): () -> Unit = {
    performSearch(
        scope, isSearching, hasSearched, searchResults, currentPage, hasMore, currentKeyword,
        isVip, token, context, area, searchHistory, searchText.value
    )
}

/** The text field with a hint while it is empty. */
internal fun SearchDecoration(
    isDark: Boolean,
    searchText: MutableState<String>
): @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
    Box(contentAlignment = Alignment.CenterStart) {
        // The hint shows only while the box is empty. It is drawn before innerTextField in the
        // same Box, so the field and its cursor sit above it.
        if (searchText.value.isEmpty()) {
            Text(
                text = "搜索视频",
                color = if (isDark) Color.White.copy(alpha = 0.4f) else Color.Black.copy(alpha = 0.38f),
                fontSize = 15.sp
            )
        }
        // A BasicTextField decoration box has to call innerTextField; without this call no
        // editable text or cursor would appear.
        innerTextField()
    }
}
