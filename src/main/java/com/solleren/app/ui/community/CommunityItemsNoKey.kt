package com.solleren.app.ui.community

import com.solleren.app.data.CommunityPostItem

// Default content type for list items: none.
object CommunityItemsNoKey : (CommunityPostItem) -> Any? {
    /**
     * Always null, so every post gets the same value here.
     */
    override fun invoke(item: CommunityPostItem): Nothing? {
        return null
    }
}
