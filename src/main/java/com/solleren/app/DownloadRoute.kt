/*
 * Registers the "download" destination, which shows DownloadScreen with search text, search
 * trigger and category id read from shared state holders, and starts DownloadDetailActivity for a
 * clicked item. Categories the screen loads are written back into downloadCategories, so later
 * compositions hand them in as cachedCategories.
 */
package com.solleren.app

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

fun NavGraphBuilder.DownloadRoute(
    downloadCategories: androidx.compose.runtime.MutableState<List<com.solleren.app.data.Category>>,
    topBarSearchText: androidx.compose.runtime.MutableState<String>,
                topBarSearchTrigger: androidx.compose.runtime.MutableState<Int>,
                selectedCategoryId: androidx.compose.runtime.MutableState<Int>
) {

    composable("download") { navBackStackEntry ->
        val context = androidx.compose.ui.platform.LocalContext.current
        // Reading each holder's value inside the composable lambda makes this destination
        // recompose when the top bar changes the search text, bumps the trigger count or picks a
        // category.
        val currentSearchText = topBarSearchText.value
        val currentSearchTrigger = topBarSearchTrigger.value
        val currentCategoryId = selectedCategoryId.value
        
        com.solleren.app.ui.download.DownloadScreen(
            searchText = currentSearchText,
            searchTrigger = currentSearchTrigger,
            selectedCategoryId = currentCategoryId,
            cachedCategories = downloadCategories.value,
            onCategoriesLoaded = { categories -> downloadCategories.value = categories },
            hideTopBar = true,
            onDownloadClick = { downloadId ->
                // 跳转到下载详情页
                val detailIntent = android.content.Intent(
                    context,
                    com.solleren.app.ui.download.DownloadDetailActivity::class.java
                ).apply {
                    // The id travels as an Intent extra keyed "downloadId"; renaming the key here
                    // needs the same change wherever that extra is read.
                    putExtra("downloadId", downloadId)
                }
                context.startActivity(detailIntent)
            }
        )
    }
}
