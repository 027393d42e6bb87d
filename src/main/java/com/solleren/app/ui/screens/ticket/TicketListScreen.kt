/*
 * Shows the signed-in user's tickets as a paged, pull-to-refresh list and switches in place to a
 * submit form or a ticket's detail. All state lives in remembered Compose state: the list, two
 * busy flags, the last loaded page, whether more pages exist, and which sub-screen is open.
 * loadTickets is the single path for fetching. The first composition, pull-to-refresh, scrolling
 * to the end and returning from a sub-screen all call it. The submit screen takes priority over a
 * detail, and the list appears only when neither is open.
 */
package com.solleren.app.ui.screens.ticket

import androidx.lifecycle.viewmodel.compose.viewModel
import com.solleren.app.ui.ticket.TicketDetailScreen
import com.solleren.app.ui.ticket.TicketSubmitScreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.solleren.app.data.api.TicketService
import com.solleren.app.data.model.Ticket
import com.solleren.app.ui.components.InfiniteScrollList
import com.solleren.app.ui.components.TicketItem

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketListScreen(
    userId: Int,
    token: String,
    onBack: () -> Unit
) {
    // Holds every ticket loaded so far, in page order; load-more appends to it and refresh
    // replaces it.
    var tickets by remember { mutableStateOf<List<Ticket>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var isRefreshing by remember { mutableStateOf(false) }
    // Last page that loaded successfully; load-more asks for the page after it, so after page 2
    // arrives the next request is page 3.
    var currentPage by remember { mutableStateOf(1) }
    // Becomes false when a page comes back with fewer than 20 tickets or the request fails, which
    // stops further load-more calls.
    var hasMore by remember { mutableStateOf(true) }
    var showSubmitScreen by remember { mutableStateOf(false) }
    // Non-null means the detail screen is shown for this ticket instead of the list.
    var selectedTicket by remember { mutableStateOf<Ticket?>(null) }
    // Set when a refresh is requested while a load-more is running; the refresh runs once it ends.
    var refreshPending by remember { mutableStateOf(false) }
    
    // Coroutines launched here are tied to this composable and are cancelled when it leaves the
    // composition.
    val scope = rememberCoroutineScope()
    
    // 加载工单
    fun loadTickets(page: Int, isRefresh: Boolean = false) {
        // Only one request runs at a time: a call made while a load or refresh is in progress does
        // nothing, except a refresh during a load-more, which runs after that load ends.
        if (isRefresh && isLoading) {
            refreshPending = true
        }
        if (!isLoading && !isRefreshing) {
            if (isRefresh) {
                isRefreshing = true
            } else {
                isLoading = true
            }
            // The flag set above is cleared in finally, so it returns to false whether the request
            // succeeds, fails or throws.
            scope.launch {
                try {
                    val startTime = System.currentTimeMillis()
                    val result = TicketService.getMyTickets(token, userId, page)
                    if (result.isSuccess) {
                        val newTickets = result.getOrThrow()
                        // 计算已用时间，如果小于500ms，补足到500ms
                        val elapsed = System.currentTimeMillis() - startTime
                        // Pads quick responses so the loading indicator stays visible for at least
                        // 500 ms; for example, a reply after 120 ms waits another 380 ms. A failed
                        // result skips this wait.
                        if (elapsed < 500) {
                            delay(500 - elapsed)
                        }
                        
                        // Refresh replaces the whole list and restarts paging at page 1; a full
                        // page of 20 or more means another page may exist.
                        if (isRefresh) {
                            tickets = newTickets
                            currentPage = 1
                            hasMore = newTickets.size >= 20
                        } else if (!refreshPending) {
                            // Appends the new page to what is already shown and records it as the
                            // current page.
                            tickets = tickets + newTickets
                            currentPage = page
                            hasMore = newTickets.size >= 20
                        }
                    }
                    // On failure the existing tickets stay on screen, but paging stops until a
                    // refresh succeeds.
                    if (result.isFailure) {
                        hasMore = false
                    }
                } finally {
                    isLoading = false
                    isRefreshing = false
                    if (refreshPending) {
                        refreshPending = false
                        loadTickets(1, true)
                    }
                }
            }
        }
    }
    
    // 初始加载
    LaunchedEffect(Unit) {
        // Runs once when the screen first enters composition and fetches page 1 as a normal load.
        loadTickets(1)
    }
    
    // 处理返回键
    BackHandler(enabled = showSubmitScreen || selectedTicket != null) {
        // Back closes the open sub-screen first; when neither is open the handler is disabled, so
        // the caller or system handles back.
        if (showSubmitScreen) {
            showSubmitScreen = false
        } else if (selectedTicket != null) {
            selectedTicket = null
        }
    }
    
    // Order matters: the submit screen wins over a selected ticket, and the list renders only when
    // both are closed.
    if (showSubmitScreen) {
        // After a successful submit the list is cleared and reloaded from page 1 so the new ticket
        // shows.
        TicketSubmitScreen(
            authViewModel = viewModel(),
            onBack = { showSubmitScreen = false },
            onSuccess = {
                showSubmitScreen = false
                // 重新加载列表
                tickets = emptyList()
                currentPage = 1
                hasMore = true
                // 重新加载
                loadTickets(1, true)
            }
        )
    } else if (selectedTicket != null) {
        // Leaving the detail view always clears and reloads the list, so changes made there
        // appear.
        TicketDetailScreen(
            authViewModel = viewModel(),
            ticketNo = selectedTicket!!.ticketNo,
            onBack = { 
                selectedTicket = null
                // 重新加载列表
                tickets = emptyList()
                currentPage = 1
                hasMore = true
                // 重新加载
                loadTickets(1, true)
            }
        )
    } else {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("工单系统") },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
            },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = { showSubmitScreen = true },
                    containerColor = Color(0xFFF472B6),
                    contentColor = Color.White
                ) {
                    Icon(Icons.Default.Add, contentDescription = "提交工单")
                }
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
            // Passes both busy flags so the list can show the right indicator; tapping a row opens
            // its detail.
            InfiniteScrollList(
                items = tickets,
                isLoading = isLoading,
                isRefreshing = isRefreshing,
                hasMore = hasMore,
                emptyMessage = "你还没有提交过工单",
                onRefresh = {
                    loadTickets(1, true)
                },
                onLoadMore = {
                    if (!isLoading && hasMore) {
                        // Asks for the page after the last one loaded; loadTickets also ignores
                        // the call while a refresh is running.
                        loadTickets(currentPage + 1)
                    }
                },
                itemContent = { ticket ->
                    TicketItem(
                        ticket = ticket,
                        onClick = { selectedTicket = ticket }
                    )
                }
            )
            }
        }
    }
}
