/*
 * Shows a paged list of one user's coin transactions, with pull-to-refresh and load-more. loadData
 * fetches a page through TransactionService.getCoinRecords using the token and userId, then writes
 * the result into remembered state that InfiniteScrollList reads. A refresh replaces the list and
 * a load-more appends to it. The isLoading and isRefreshing flags keep a second request from
 * starting while one is in flight. Page 1 is requested when the screen first enters composition.
 */
package com.solleren.app.ui.screens.transaction

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.api.TransactionService
import com.solleren.app.data.model.Transaction
import com.solleren.app.ui.components.InfiniteScrollList

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CoinRecordsScreen(
    userId: Int,
    token: String,
    onBack: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    var transactions by remember { mutableStateOf<List<Transaction>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var isRefreshing by remember { mutableStateOf(false) }
    // Holds the last page that loaded successfully, so the next load-more asks for currentPage +
    // 1.
    var currentPage by remember { mutableStateOf(1) }
    // Starts true and turns false when a page returns fewer than 20 items or a request fails,
    // which stops further load-more calls.
    var hasMore by remember { mutableStateOf(true) }
    val coroutineScope = rememberCoroutineScope()

    // Returns early while any request is running, so a refresh and a load-more never overlap. The
    // finally block clears both flags even if the call throws or the coroutine is cancelled, which
    // keeps later loads from being blocked.
    fun loadData(page: Int, refresh: Boolean = false) {
        if (isLoading || isRefreshing) return
        if (refresh) isRefreshing = true else isLoading = true
        coroutineScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                val result = TransactionService.getCoinRecords(token, userId, page)
                // On a failed result the current list is kept and only hasMore is switched off.
                if (result.isSuccess) {
                    val newList = result.getOrThrow()
                    // Successful loads take at least 500 ms
                    val elapsed = System.currentTimeMillis() - startTime
                    // For example, a 120 ms response waits another 380 ms, and a 700 ms response
                    // does not wait at all.
                    if (elapsed < 500) delay(500 - elapsed)
                    // A refresh resets currentPage to 1. A full page of 20 items keeps hasMore
                    // true, while 19 items sets it false.
                    if (refresh) { transactions = newList; currentPage = 1; hasMore = newList.size >= 20 }
                    else { transactions = transactions + newList; currentPage = page; hasMore = newList.size >= 20 }
                } else if (result.exceptionOrNull() != null) { hasMore = false }
            } finally { isLoading = false; isRefreshing = false }
        }
    }

    // The Unit key runs this once per entry into composition, and as a normal load rather than a
    // refresh, so the loading state shows instead of the refresh state.
    LaunchedEffect(Unit) { loadData(1) }

    // Sends the system back gesture to the same onBack as the toolbar arrow.
    BackHandler { onBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = colors.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.surface)
            )
        },
        containerColor = colors.background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // onLoadMore checks isLoading and hasMore before asking for the next page, and
            // loadData also refuses while a refresh is running. itemContent draws only Transaction
            // items and draws nothing for anything else.
            InfiniteScrollList(
                items = transactions,
                isLoading = isLoading,
                isRefreshing = isRefreshing,
                hasMore = hasMore,
                emptyMessage = "暂无金币记录",
                onRefresh = { loadData(1, refresh = true) },
                onLoadMore = { if (!isLoading && hasMore) loadData(currentPage + 1) },
                itemContent = { item -> if (item is Transaction) CoinItem(item) }
            )
        }
    }
}

@Composable
private fun CoinItem(transaction: Transaction) {
    val colors = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp)).background(colors.surface).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(transaction.description, color = colors.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium))
            // time is optional, and its spacer and text appear only when it is non-null.
            transaction.time?.let {
                Spacer(modifier = Modifier.height(4.dp))
                Text(it, color = colors.onSurface.copy(alpha = 0.5f), style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp))
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        // The sign comes from isIncome, not from the amount's own sign, and toInt drops the
        // fraction toward zero, so an income of 12.9 shows as "+12". Income and spending each get
        // their own color.
        Text(
            "${if (transaction.isIncome) "+" else "-"}${transaction.amount.toInt()}",
            color = if (transaction.isIncome) Color(0xFF10B981) else Color(0xFFFB923C),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )
    }
}
