/*
 * Draws the favorite at the given index as a card whose click opens the download detail screen, so
 * the index must lie within items.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solleren.app.data.DownloadFavoriteItem

internal class DownloadFavoriteItemContent(
    private val items: List<DownloadFavoriteItem>,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        DownloadFavoriteItemCard(items[index], onClick = DownloadDetailOpener(context))
    }
}
