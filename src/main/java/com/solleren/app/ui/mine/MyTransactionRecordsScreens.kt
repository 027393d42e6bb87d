/*
 * Shows coin records and recharge history under two tabs. Each tab is a TransactionPagedList fed
 * by a suspend loader that fetches one page for a user id and flattens each record into a
 * "title|subtitle" string. The list keeps its own page number and flags. A LaunchedEffect keyed on
 * the user id and page loads that page, replacing the rows for page 1 and appending them
 * otherwise, while a scroll collector decides on further pages.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.padding
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.BackArrowButton

/** Coin records and recharge history in two tabs, each paged. */
@Composable
fun MyTransactionRecordsScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    // The initial value is null, so the first pass has no user id and the paged list loads nothing
    // until currentUser emits.
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val selectedTab = remember { mutableStateOf(0) }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = transactionRecordsTitle,
                navigationIcon = { BackArrowButton(tint = MineColors.TextPrimary, onClick = onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = MineColors.Background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = selectedTab.value, containerColor = MineColors.Surface) {
                listOf("金币记录", "充值记录").forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab.value == index,
                        onClick = { selectedTab.value = index },
                        text = { Text(title) },
                        selectedContentColor = MineColors.Primary,
                        unselectedContentColor = Color.Gray
                    )
                }
            }
            val uid = user.value?.id
            // Each branch is a separate place in composition. Switching tabs drops the other
            // list's remembered rows and page, and coming back starts again from page 1.
            if (selectedTab.value == 0) {
                TransactionPagedList(uid, { id, page ->
                    val r = RetrofitClient.apiService.getCoinRecords(id, page)
                    // Positive amounts get a "+", negative ones keep their own "-", and zero gets
                    // neither. A null time leaves a trailing space after the amount.
                    PageResult(r.success, r.message, r.hasMore, r.items.map { "${it.title}|${if (it.amount > 0) "+" else ""}${it.amount} ${it.time ?: ""}" })
                })
            } else {
                TransactionPagedList(uid, { id, page ->
                    val r = RetrofitClient.apiService.getRechargeHistory(id, page)
                    // The title is the order type text and amount. The subtitle is the status text
                    // and creation time, empty when createdAt is null.
                    PageResult(r.success, r.message, r.hasMore, r.items.map { "${it.orderTypeText} ${it.amount}|${it.statusText} ${it.createdAt ?: ""}" })
                })
            }
        }
    }
}

/** One paged list; each row is "title|subtitle". */
@Composable
private fun TransactionPagedList(userId: Int?, load: suspend (Int, Int) -> PageResult<String>) {
    val listState = rememberLazyListState()
    val rows = remember { mutableStateOf<List<String>>(emptyList()) }
    val currentPage = remember { mutableStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(true) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Any change to currentPage.value restarts this effect, which then loads the new page.
    LaunchedEffect(userId, currentPage.value) {
        val uid = userId ?: return@LaunchedEffect
        val page = currentPage.value
        // With page != 1 as the append flag, page 1 replaces the rows and page 2 adds its rows
        // after page 1's.
        val loaded = loadListPage(isLoadingMore, isLoading, hasMore, rows, append = page != 1, { errorMsg.value = it }) { load(uid, page) }
        // A failed later page ends paging instead of moving on to the page after it.
        if (!loaded && page > 1) hasMore.value = false
    }
    LaunchedEffect(listState) {
        // The key is the remembered list state, so this runs once per list. Each scroll value is
        // handed to checkNextPageLoad along with the page and the load-more flag.
        collectListScroll(ListLayoutInfoProvider(listState), hasMore, isLoading, isLoadingMore) { checkNextPageLoad(it, currentPage, isLoadingMore) }
    }
    RecordsList(listState, isLoading.value, errorMsg.value, rows.value.isEmpty()) {
        // Rows split at the first '|'. "签到|+5 t" gives the title "签到" and the subtitle "+5 t".
        items(rows.value) { RecordRow(it.substringBefore('|'), it.substringAfter('|')) }
        recordsFooter(isLoadingMore.value, hasMore.value)
    }
}
