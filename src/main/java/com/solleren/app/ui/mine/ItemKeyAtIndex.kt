/*
 * Adapts a per-item key function to index lookups, so the index must lie within items.
 */
package com.solleren.app.ui.mine

import com.solleren.app.data.DownloadFavoriteItem

internal class ItemKeyAtIndex(
    private val key: (DownloadFavoriteItem) -> Any,
    private val items: List<DownloadFavoriteItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
