/*
 * Two Compose screens fetch help content from the shared Retrofit API service. One is a list that
 * reports the tapped entry's id through onOpenDetail; the other loads one entry by that id and
 * shows its HTML body in a WebView. Each screen keeps three remembered values (data, a loading
 * flag and error text), which a local load function rewrites inside a coroutine. A when block then
 * picks one view from them in a fixed priority: loading, then error, then empty, then content.
 * Moving between screens is left entirely to the onBack and onOpenDetail callbacks.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.HelpItem
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.launch

/**
 * Lists help entry titles. The fetch starts on first composition, and tapping a row passes that
 * entry's id to onOpenDetail instead of navigating here.
 */
@Composable
fun HelpListScreen(
    onBack: () -> Unit,
    onOpenDetail: (Int) -> Unit
) {
    val items = remember { mutableStateOf<List<HelpItem>>(emptyList()) }
    // Starts as true so the first frame shows the loading text rather than the empty-list message
    // before the request has begun.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Resets loading and error before the request, so calling it again clears an earlier error.
    // The finally block drops the loading flag after success, a server-side failure or an
    // exception alike, so the screen cannot stay stuck on the loading text.
    fun load() {
        scope.launch {
            loading.value = true
            error.value = null
            try {
                val resp = RetrofitClient.apiService.getHelpList()
                if (resp.success) {
                    // A successful response with a null list is stored as an empty list, which
                    // leads to the no-content message.
                    items.value = resp.items ?: emptyList()
                } else {
                    error.value = resp.message ?: "加载失败"
                }
            } catch (e: Exception) {
                // Every thrown exception is reported with this one fixed message, and its details
                // are discarded.
                error.value = "网络错误"
            } finally {
                loading.value = false
            }
        }
    }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { load() }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("帮助中心", color = MineColors.TextPrimary, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.Close, contentDescription = "返回", tint = MineColors.TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = MineColors.Background
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MineColors.Background)
        ) {
            // The order matters. For example, if the first load fails, items stays empty and error
            // is non-null; because error is checked before emptiness, the failure text is shown
            // rather than the no-content message.
            when {
                loading.value -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { Text("加载中...", color = Color(0xFF9CA3AF), fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
                error.value != null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { Text(error.value ?: "加载失败", color = Color(0xFFFCA5A5), fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
                items.value.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { Text("暂无帮助内容", color = Color(0xFF808080), fontSize = 14.sp) }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each row captures its own entry, so the click handler reports that
                        // entry's id.
                        items(items.value) { it ->
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable { onOpenDetail(it.id) },
                                color = MineColors.Surface
                            ) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // Limited to one line so a long title cannot push the chevron
                                    // onto extra height.
                                    Text(
                                        text = it.title,
                                        color = MineColors.TextPrimary,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 14.sp,
                                        maxLines = 1
                                    )
                                    // The chevron is decorative, so it has a null content
                                    // description and accessibility services skip it.
                                    Icon(Icons.Default.ChevronRight, contentDescription = null, tint = MineColors.Disabled)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one help entry by id. The top bar shows the entry's title once it has loaded, and the
 * generic detail label until then.
 */
@Composable
fun HelpDetailScreen(
    id: Int,
    onBack: () -> Unit
) {
    val item = remember { mutableStateOf<HelpItem?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    fun load() {
        scope.launch {
            loading.value = true
            error.value = null
            try {
                val resp = RetrofitClient.apiService.getHelpDetail(id)
                if (resp.success) {
                    // A successful response may still carry a null item, which falls through to
                    // the not-found branch below.
                    item.value = resp.item
                } else {
                    error.value = resp.message ?: "加载失败"
                }
            } catch (e: Exception) {
                error.value = "网络错误"
            } finally {
                loading.value = false
            }
        }
    }

    // Keyed on id, so receiving a different id starts a new fetch for that entry.
    LaunchedEffect(id) { load() }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(item.value?.title ?: "详情", color = MineColors.TextPrimary, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.Close, contentDescription = "返回", tint = MineColors.TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = MineColors.Background
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MineColors.Background)
        ) {
            when {
                loading.value -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { Text("加载中...", color = Color(0xFF9CA3AF), fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
                error.value != null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { Text(error.value ?: "加载失败", color = Color(0xFFFCA5A5), fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
                // Reached only when the request succeeded but returned no item.
                item.value == null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { Text("未找到", color = Color(0xFF808080), fontSize = 14.sp) }
                }
                else -> {
                    // Null content becomes an empty string, which gives an empty wrapper page
                    // rather than a failure.
                    val html = item.value?.content ?: ""
                    // Wraps the server's HTML fragment in a full document. The viewport meta sizes
                    // the page to the device width, the body uses dark colours to match the
                    // screen, and images are capped at 100% width so wide pictures scale down
                    // instead of scrolling sideways.
                    val fullHtml = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>" +
                        "<style>body{margin:0;padding:0;background:#1a1a1a;color:#d1d5db;font-size:14px;line-height:1.6;}" +
                        ".wrap{padding:14px;}img{max-width:100%;height:auto;display:block;}p{margin:0 0 10px;}</style>" +
                        "</head><body><div class=\"wrap\">$html</div></body></html>"

                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = MineColors.Surface
                    ) {
                        // The HTML is loaded only inside factory and no update lambda is given, so
                        // the WebView keeps the content it was created with.
                        androidx.compose.ui.viewinterop.AndroidView(
                            modifier = Modifier.fillMaxWidth(),
                            factory = { ctx ->
                                android.webkit.WebView(ctx).apply {
                                    // A plain WebViewClient makes link navigation stay inside this
                                    // WebView instead of handing the URL to an external browser.
                                    webViewClient = android.webkit.WebViewClient()
                                    // With a null base URL the page loads as about:blank, so
                                    // relative links or image paths in the content have no server
                                    // to resolve against. The text is decoded as UTF-8.
                                    loadDataWithBaseURL(null, fullHtml, "text/html", "utf-8", null)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
