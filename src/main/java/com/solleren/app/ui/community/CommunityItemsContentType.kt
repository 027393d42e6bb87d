/*
 * Adapts a per-post content-type function to index-based lookup, fetching each post from items.
 */
package com.solleren.app.ui.community

import com.solleren.app.data.CommunityPostItem

class CommunityItemsContentType(private val contentType: (CommunityPostItem) -> Any?, private val items: List<CommunityPostItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
