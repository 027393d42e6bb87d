/*
 * Shows a searchable, category-filtered three-column grid of downloadable items, moved through one
 * page at a time. DownloadScreen keeps the list, page number, more-pages flag and loading flag in
 * Compose state. Its inner loadDownloads cancels any request still running before it asks
 * RetrofitClient.apiService.searchDownloads for a page. Effects keyed on the first composition,
 * the incoming search text, the selected category and two search counters decide when page 1 is
 * reloaded, and the Previous and Next buttons swap in the page next to the current one. Items are
 * split into rows of three for DownloadRow and DownloadCard, and loadCategories fetches categories
 * only when the caller supplies none.
 */
package com.solleren.app.ui.download

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.Category
import com.solleren.app.data.DownloadItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.common.TopBarWithCategories
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The caller drives searching through searchText and a searchTrigger counter: new text is only
 * copied into the field, and a search runs when the counter changes to a value above zero. Tapping
 * an item passes that item's id to onDownloadClick.
 */
@Composable
fun DownloadScreen(
    searchText: String,
    searchTrigger: Int,
    selectedCategoryId: Int = 0,
    cachedCategories: List<Category> = emptyList(),
    onCategoriesLoaded: (List<Category>) -> Unit = {},
    hideTopBar: Boolean = false,
    onDownloadClick: (Int) -> Unit = {}
) {
    // This is seeded from cachedCategories on the first composition only, because remember has no
    // key, so later changes to that parameter are not picked up here.
    var categories by remember { mutableStateOf(cachedCategories) }
    // Keyed on selectedCategoryId, so a new value from the caller replaces any category picked in
    // the top bar.
    var localSelectedCategoryId by remember(selectedCategoryId) { mutableStateOf(selectedCategoryId) }
    var downloads by remember { mutableStateOf<List<DownloadItem>>(emptyList()) }
    // This holds the page number the server reported in the last successful response, which the
    // paging buttons add to or subtract from.
    var page by remember { mutableStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    // This is set for every request, not only appends; it disables both paging buttons and holds
    // back the empty state.
    var isLoadingMore by remember { mutableStateOf(false) }
    var internalSearchText by remember { mutableStateOf("") }
    var internalSearchTrigger by remember { mutableStateOf(0) }
    
    val coroutineScope = rememberCoroutineScope()
    // Holds the newest request so the next call can cancel it, which stops an earlier request that
    // is still waiting from writing its results over newer ones.
    val loadJob = remember { mutableStateOf<Job?>(null) }
    val lazyListState = rememberLazyListState()
    // The paging buttons read the text currently in the field, whether or not it has been
    // submitted with the search button.
    val currentSearchText by rememberUpdatedState(internalSearchText)
    val keyboardController = LocalSoftwareKeyboardController.current

    // Every call in this screen passes append = false, so each page replaces the list; for
    // example, pressing Next on page 2 requests page 3 and shows only its items. Inside this
    // composable the calls resolve to this local function, not the top-level one with the same
    // name.
    fun loadDownloads(pageToLoad: Int = 1, keyword: String? = null, append: Boolean = false) {
        loadJob.value?.cancel()
        loadJob.value = coroutineScope.launch {
            isLoadingMore = true
            try {
                // A null keyword is sent as an empty string, and the category is read when the
                // request starts.
                val response = RetrofitClient.apiService.searchDownloads(
                    keyword = keyword ?: "",
                    page = pageToLoad,
                    categoryId = localSelectedCategoryId
                )
                
                // If success is false or the call throws, the list, page and hasMore all keep
                // their previous values.
                if (response.success) {
                    if (append) {
                        downloads = downloads + response.downloads
                    } else {
                        downloads = response.downloads
                    }
                    hasMore = response.hasMore
                    page = response.page
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success, failure and cancellation alike, so the buttons are enabled
                // again after any outcome.
                isLoadingMore = false
            }
        }
    }

    // Categories are fetched only when the caller passed none; a successful result fills local
    // state and is handed to the caller through onCategoriesLoaded.
    LaunchedEffect(Unit) {
        if (cachedCategories.isEmpty()) {
            coroutineScope.launch {
                loadCategories(onCategoriesLoaded, { categories = it })
            }
        }
    }

    LaunchedEffect(Unit) {
        loadDownloads(pageToLoad = 1, keyword = null, append = false)
    }

    // Copying the caller's text does not search on its own; a search waits for a trigger to
    // change.
    LaunchedEffect(searchText) {
        internalSearchText = searchText
    }

    // After this step the text is always blank: either it was already blank or the condition
    // holds. So picking a category drops the search, and page 1 loads with no keyword.
    LaunchedEffect(localSelectedCategoryId) {
        if (localSelectedCategoryId != 0 || internalSearchText.isNotBlank()) {
            internalSearchText = ""
        }
        page = 1
        loadDownloads(pageToLoad = 1, keyword = null, append = false)
    }

    // Both counters start at 0, so the check above zero skips the first composition. For example,
    // tapping search with "abc" raises the internal counter from 0 to 1, which loads page 1
    // filtered by "abc" and hides the keyboard.
    LaunchedEffect(searchTrigger, internalSearchTrigger) {
        if (searchTrigger > 0 || internalSearchTrigger > 0) {
            page = 1
            if (internalSearchText.isNotBlank()) {
                loadDownloads(pageToLoad = 1, keyword = internalSearchText, append = false)
            } else {
                loadDownloads(pageToLoad = 1, keyword = null, append = false)
            }
            keyboardController?.hide()
        }
    }

    // A tap on any empty area of the screen hides the software keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    keyboardController?.hide()
                })
            }
    ) {
        if (!hideTopBar) {
            key("download_topbar") {
                // A category tap changes the local category id, which restarts the category effect
                // above and reloads page 1.
                TopBarWithCategories(
                    searchText = internalSearchText,
                    onSearchTextChange = { internalSearchText = it },
                    onSearchClick = {
                        internalSearchTrigger++
                    },
                    categories = categories,
                    selectedCategoryId = localSelectedCategoryId,
                    onCategoryClick = { localSelectedCategoryId = it },
                    showAllOption = true
                )
            }
        }
        
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            state = lazyListState,
            contentPadding = PaddingValues(top = 0.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                SearchHeader(
                    searchText = internalSearchText,
                    selectedCategoryId = localSelectedCategoryId
                )
            }
            
            // The loading check keeps the empty message off while a request is running and the
            // list is still empty.
            if (downloads.isEmpty() && !isLoadingMore) {
                item {
                    EmptyState(searchText = internalSearchText)
                }
            } else {
                // Splits the items into rows of three; for example, 7 items become rows of 3, 3
                // and 1.
                val rowItems = downloads.chunked(3)
                
                items(rowItems.size) { index ->
                    DownloadRow(
                        rowItems = rowItems,
                        onDownloadClick = onDownloadClick,
                        index = index
                    )
                }

                // Page navigation, shown once there is more than one page
                if (page > 1 || hasMore) {
                    // The paging row appears once the current page is past the first or the server
                    // reports more pages.
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            TextButton(
                                onClick = {
                                    loadDownloads(
                                        pageToLoad = page - 1,
                                        keyword = currentSearchText.ifBlank { null }
                                    )
                                },
                                enabled = page > 1 && !isLoadingMore
                            ) {
                                Text(text = "Previous")
                            }
                            // Next also needs a non-empty list, so it stays disabled until a page
                            // with items has arrived.
                            TextButton(
                                onClick = {
                                    loadDownloads(
                                        pageToLoad = page + 1,
                                        keyword = currentSearchText.ifBlank { null }
                                    )
                                },
                                enabled = hasMore && !isLoadingMore && downloads.isNotEmpty()
                            ) {
                                Text(text = "Next")
                            }
                        }
                    }
                }
            }
        }
    }
}


/**
 * Shows a cover image cropped into a rounded box with a fixed width-to-height ratio, so covers of
 * any size line up in the grid, with a one-line bold title below it.
 */
@Composable
fun DownloadCard(
    item: DownloadItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    Column(
        modifier = modifier.clickable { onClick() }
    ) {
        // The dark fill shows behind the image area while the cover is loading.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.2525252525f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1A1A1A))
        ) {
            AsyncImage(
                model = item.cover,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = item.title,
            color = Color(0xFFE5E7EB),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** Fetches the download area's categories; a success goes to the caller and to local state, a failure leaves both empty. */
private suspend fun loadCategories(
    onCategoriesLoaded: (List<Category>) -> Unit,
    setCategories: (List<Category>) -> Unit
) {
    try {
        val response = RetrofitClient.apiService.getCategories("download")
        if (response.success) {
            setCategories(response.categories)
            onCategoriesLoaded(response.categories)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Loads one page into the given states (the form PaginationItem calls). reset clears
 * the list before the request; on failure the list, page and hasMore keep their values.
 */
internal fun loadDownloads(
    scope: CoroutineScope,
    isLoadingMore: MutableState<Boolean>,
    selectedCategoryId: MutableState<Int>,
    downloads: MutableState<List<DownloadItem>>,
    hasMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    page: Int,
    query: String?,
    reset: Boolean
) {
    // No job is kept here, so overlapping calls are not cancelled, and whichever successful
    // response finishes last sets the list.
    scope.launch {
        if (reset) downloads.value = emptyList()
        isLoadingMore.value = true
        try {
            val response = RetrofitClient.apiService.searchDownloads(
                keyword = query ?: "",
                page = page,
                categoryId = selectedCategoryId.value
            )
            if (response.success) {
                // This version always replaces the list and has no append mode.
                downloads.value = response.downloads
                hasMore.value = response.hasMore
                currentPage.value = response.page
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isLoadingMore.value = false
        }
    }
}

/**
 * Adds only a 4dp gap at the top of the list.
 */
@Composable
private fun SearchHeader(
    searchText: String,
    selectedCategoryId: Int
) {
    Spacer(modifier = Modifier.height(4.dp))
}

@Composable
private fun EmptyState(searchText: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
    ) {
        // Picks one of two fixed messages depending on whether the search text is non-blank.
        Text(
            text = if (searchText.isNotBlank()) "没有找到相关资源" else "暂无下载资源",
            color = Color(0xFF888888),
            fontSize = 12.sp
        )
    }
}

/** One row of the three-column grid; a short last row is padded with empty columns. */
@Composable
internal fun DownloadRow(
    rowItems: List<List<DownloadItem>>,
    onDownloadClick: (Int) -> Unit,
    index: Int
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // index comes from the LazyColumn item position, so it always falls within rowItems.
        val row = rowItems[index]
        for (item in row) {
            DownloadCard(
                item = item,
                modifier = Modifier.weight(1f),
                onClick = { onDownloadClick(item.id) }
            )
        }
        // Each card and each padding spacer has weight 1, so every column is the same width; a row
        // of one item gets two spacers and its card still takes a third of the width.
        for (i in row.size until 3) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
