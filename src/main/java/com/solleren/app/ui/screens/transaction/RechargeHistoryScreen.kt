/*
 * Shows a user's recharge history as a paged list and loads its pages. RechargeHistoryScreen keeps
 * the list, loading, refreshing, page and has-more values in Compose state. It passes getter and
 * setter lambdas for them into loadData, which fetches one page from TransactionService in a
 * coroutine. A refresh replaces the list; any other load appends to it. Page 1 loads once when the
 * screen is composed, pull-to-refresh reloads page 1, and load-more asks for the page after
 * currentPage. RechargeItem draws each row and skips the order number, pay type and time lines
 * when those fields are null.
 */
package com.solleren.app.ui.screens.transaction

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.api.TransactionService
import com.solleren.app.data.model.Transaction
import com.solleren.app.ui.components.InfiniteScrollList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Screen entry point; onBack is called by both the toolbar arrow and the system back key.
 */
@Composable
fun RechargeHistoryScreen(
    userId: Int,
    token: String,
    onBack: () -> Unit
) {
    // 状态管理
    var transactions by remember { mutableStateOf<List<Transaction>>(emptyList()) }
    // Set by the first load and by load-more; loadData treats this flag or isRefreshing as busy
    // and starts nothing while either is true.
    var isLoading by remember { mutableStateOf(false) }
    // Set only by pull-to-refresh, so the list can tell a refresh apart from a page load.
    var isRefreshing by remember { mutableStateOf(false) }
    // Last page that loaded successfully; it changes only on success, so a failed load-more does
    // not skip a page.
    var currentPage by remember { mutableStateOf(1) }
    // Stays true until a page returns fewer than 20 items or a request fails; onLoadMore checks it
    // before asking for another page.
    var hasMore by remember { mutableStateOf(true) }

    // Scope tied to this composition; running requests are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // 初始加载
    LaunchedEffect(Unit) {
        // Runs once per entry into composition and loads page 1 as a plain load, so the page is
        // appended to the empty list, which gives the same result as a replace.
        loadData(scope, isLoading, { isLoading = it }, isRefreshing, { isRefreshing = it },
            token, userId, { transactions }, { transactions = it }, { currentPage = it },
            { hasMore = it }, page = 1)
    }

    // 物理返回键触发返回
    BackHandler(onBack = { onBack() })

    val colorScheme = MaterialTheme.colorScheme

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "充值记录",
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp
                        )
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "返回",
                            tint = colorScheme.onSurface
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorScheme.surface
                )
            )
        },
        containerColor = colorScheme.background
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Refresh reloads page 1 with isRefresh so the result replaces the list and resets
            // currentPage to 1; load-more asks for the next page.
            InfiniteScrollList(
                items = transactions,
                isLoading = isLoading,
                isRefreshing = isRefreshing,
                hasMore = hasMore,
                emptyMessage = "暂无充值记录",
                onRefresh = {
                    loadData(scope, isLoading, { isLoading = it }, isRefreshing, { isRefreshing = it },
                        token, userId, { transactions }, { transactions = it }, { currentPage = it },
                        { hasMore = it }, page = 1, isRefresh = true)
                },
                onLoadMore = {
                    if (!isLoading && hasMore) {
                        // After pages 1 and 2 have loaded, currentPage is 2, so this requests page
                        // 3.
                        loadData(scope, isLoading, { isLoading = it }, isRefreshing, { isRefreshing = it },
                            token, userId, { transactions }, { transactions = it }, { currentPage = it },
                            { hasMore = it }, page = currentPage + 1)
                    }
                },
                itemContent = { transaction ->
                    RechargeItem(transaction = transaction)
                }
            )
        }
    }
}

/**
 * 加载数据
 *
 * @param scope 协程作用域
 * @param isLoading 加载中标志
 * @param setLoading 设置加载中标志
 * @param isRefreshing 刷新中标志
 * @param setRefreshing 设置刷新中标志
 * @param token 身份令牌
 * @param userId 用户ID
 * @param getTransactions 读取当前交易记录列表
 * @param setTransactions 设置交易记录列表
 * @param setCurrentPage 设置当前页
 * @param setHasMore 设置是否有更多标志
 * @param page 页码
 * @param isRefresh 是否为刷新操作
 */
private fun loadData(
    scope: CoroutineScope,
    isLoading: Boolean,
    setLoading: (Boolean) -> Unit,
    isRefreshing: Boolean,
    setRefreshing: (Boolean) -> Unit,
    token: String,
    userId: Int,
    getTransactions: () -> List<Transaction>,
    setTransactions: (List<Transaction>) -> Unit,
    setCurrentPage: (Int) -> Unit,
    setHasMore: (Boolean) -> Unit,
    page: Int,
    isRefresh: Boolean = false
) {
    // The flags are the values the caller read at call time; because the setters below run before
    // launch, a second call made while a request is in flight returns here.
    if (isLoading || isRefreshing) return

    // A refresh raises only the refreshing flag and a page load raises only the loading flag; the
    // finally block clears both either way.
    if (isRefresh) {
        setRefreshing(true)
    } else {
        setLoading(true)
    }

    scope.launch {
        try {
            val startTime = System.currentTimeMillis()
            // Yields a Result; onSuccess and onFailure are inline, so the suspending delay inside
            // them runs in this coroutine.
            val result = TransactionService.getRechargeHistory(token, userId, page)
            result.onSuccess { list ->
                // 加载状态至少保持 500ms
                val elapsed = System.currentTimeMillis() - startTime
                // Keeps the indicator visible for at least 500 ms: a reply after 120 ms waits
                // another 380 ms before the list updates.
                if (elapsed < 500) delay(500 - elapsed)

                if (isRefresh) {
                    setTransactions(list)
                    setCurrentPage(1)
                    // A full page of 20 means more may follow; a last page with exactly 20 items
                    // costs one more request, and that empty reply sets hasMore to false.
                    setHasMore(list.size >= 20)
                } else {
                    // Reads the list through the getter when the reply arrives, so the new page is
                    // appended to the current list and not to a copy taken at call time.
                    setTransactions(getTransactions() + list)
                    setCurrentPage(page)
                    setHasMore(list.size >= 20)
                }
            }.onFailure {
                // The list is left as it was, and load-more stops until a successful refresh sets
                // hasMore again from the page size.
                setHasMore(false)
            }
        } finally {
            // Runs on success, failure, exception and cancellation, so a busy flag can never stay
            // set and block later loads.
            setLoading(false)
            setRefreshing(false)
        }
    }
}

/**
 * Card for one transaction: description and status first, then an optional order number, then
 * amount and pay type, then an optional time.
 */
@Composable
private fun RechargeItem(
    transaction: Transaction
) {
    val colorScheme = MaterialTheme.colorScheme

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(colorScheme.surface)
            .padding(16.dp)
    ) {
        // 第一行：描述 + 状态
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = transaction.description,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                ),
                color = colorScheme.onSurface
            )
            Text(
                text = transaction.statusText,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 13.sp
                ),
                color = if (transaction.status == 1) {
                    Color(0xFF10B981)
                } else {
                    colorScheme.onSurface.copy(alpha = 0.5f)
                }
            )
        }

        // 第二行：订单号
        if (transaction.orderNo != null) {
            // The spacer sits inside the null check, so a missing order number leaves no gap.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "订单号：${transaction.orderNo}",
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 12.sp
                ),
                color = colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // 第三行：金额 + 支付方式
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Always shows two decimals: an amount of 12.5 prints as 12.50, with the decimal
            // separator of the device's default locale.
            Text(
                text = "金额：¥${String.format("%.2f", transaction.amount)}",
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 13.sp
                ),
                color = colorScheme.onSurface.copy(alpha = 0.7f)
            )
            // The separator and payTypeText are shown only when the raw payType is present.
            if (transaction.payType != null) {
                Text(
                    text = " | ",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 13.sp
                    ),
                    color = colorScheme.onSurface.copy(alpha = 0.4f)
                )
                Text(
                    text = transaction.payTypeText,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 13.sp
                    ),
                    color = colorScheme.onSurface.copy(alpha = 0.7f)
                )
            }
        }

        // 第四行：时间
        if (transaction.createdAt != null) {
            // As with the order number, the gap and the time line both appear only when createdAt
            // is present.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "时间：${transaction.createdAt}",
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 12.sp
                ),
                color = colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }
    }
}
