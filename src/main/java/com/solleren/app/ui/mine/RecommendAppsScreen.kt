/*
 * Loads a list of recommended apps from the network API once and shows it as a five-column grid of
 * icons. The remembered apps list, loading flag and error text are written by the fetch coroutine
 * and read by the layout, so each write redraws the screen. The layout shows a spinner, an error
 * message, an empty message or the grid. Each cell is drawn by AppIconItem, and tapping a cell
 * opens that app's link with an ACTION_VIEW intent.
 */
package com.solleren.app.ui.mine

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.RecommendApp
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.common.BackArrowButton
import kotlinx.coroutines.launch

/**
 * 推荐应用页面（移动端），五列网格图标样式
 */
@Composable
fun RecommendAppsScreen(
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val apps = remember { mutableStateOf<List<RecommendApp>>(emptyList()) }
    // Loading starts as true, so the first frame shows the spinner instead of the empty-list
    // message.
    val loading = remember { mutableStateOf(true) }
    val error = remember {
        mutableStateOf<String?>(null)
    }

    // With Unit as its key, the effect runs once each time the screen enters composition, so the
    // request is not repeated on recomposition.
    LaunchedEffect(Unit) {
        scope.launch {
            // The flags are reset before the request, so a new run clears any earlier error text.
            loading.value = true
            error.value = null
            try {
                val resp = RetrofitClient.apiService.getRecommendApps()
                if (resp.success) {
                    // A successful response with null data becomes an empty list, which leads to
                    // the no-apps message rather than an error.
                    apps.value = resp.data ?: emptyList()
                } else {
                    // When the server reports failure, its own message is shown, or a generic
                    // load-failed text if it sent none.
                    error.value = resp.message ?: "加载失败"
                }
            } catch (e: Exception) {
                error.value = "网络异常：${e.message}"
            } finally {
                // Loading is cleared on success and on failure alike, so the branches below always
                // move past the spinner once the request ends.
                loading.value = false
            }
        }
    }

    Scaffold(
        containerColor = MineColors.Background,
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                navigationIcon = {
                    BackArrowButton(Modifier, MineColors.TextPrimary, onBack)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MineColors.Surface
                )
            )
        }
    ) { inner ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
            contentAlignment = Alignment.TopStart
        ) {
            // Branch order sets priority: loading wins over error, and error wins over the empty
            // check, so a failed load shows its message and not the empty-list text.
            when {
                loading.value -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(0xFFE50914)
                    )
                }
                error.value != null -> {
                    // The fallback only satisfies the nullable type, because this branch is
                    // reached only when the error is not null.
                    Text(
                        text = error.value ?: "",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(32.dp),
                        color = Color(0xFF808080),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
                apps.value.isEmpty() -> {
                    Text(
                        text = "暂无推荐应用",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(32.dp),
                        color = Color(0xFF808080),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
                else -> {
                    // With five fixed columns, each cell's width is the width left after 32dp of
                    // padding and four 14dp gaps, split five ways. On a 360dp-wide screen that is
                    // (360 − 32 − 56) / 5 = 54.4dp.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        items(apps.value) { app ->
                            AppIconItem(
                                app = app,
                                onClick = {
                                    try {
                                        // If no installed app can handle the parsed link,
                                        // startActivity throws, and the empty catch means the tap
                                        // simply does nothing.
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(app.linkUrl))
                                        context.startActivity(intent)
                                    } catch (_: Exception) {
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one grid cell: a rounded 56dp icon card above a one-line title. The click action comes
 * from the caller.
 */
@Composable
fun AppIconItem(
    app: RecommendApp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The click handler sits on the whole column, so tapping either the icon or the title fires
    // it.
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Card(
            modifier = Modifier.size(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MineColors.SurfaceDark)
        ) {
            // The cover is cropped to fill the square card, and the title doubles as its
            // accessibility description.
            AsyncImage(
                model = app.coverUrl,
                contentDescription = app.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // Titles longer than five characters keep their first five plus "...", so "ABCDEFG" shows
        // as "ABCDE...". The one-line ellipsis trims again if even that is too wide for the cell.
        Text(
            text = if (app.title.length > 5) app.title.substring(0, 5) + "..." else app.title,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFFB0B0B0),
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
