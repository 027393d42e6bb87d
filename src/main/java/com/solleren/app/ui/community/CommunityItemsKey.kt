/*
 * Turns a per-post key function into an index-based key lookup over the given posts.
 */
package com.solleren.app.ui.community

import com.solleren.app.data.CommunityPostItem

class CommunityItemsKey(private val key: (CommunityPostItem) -> Any?, private val items: List<CommunityPostItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
