/*
 * Turns a per-item content-type function into an index-based one, so each index must be valid for
 * items.
 */
package com.solleren.app.ui.mine

import com.solleren.app.data.DownloadFavoriteItem

internal class ItemContentTypeAtIndex(
    private val contentType: (DownloadFavoriteItem) -> Any?,
    private val items: List<DownloadFavoriteItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
