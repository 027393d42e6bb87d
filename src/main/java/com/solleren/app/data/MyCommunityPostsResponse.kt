/*
 * Holds one page of post items, with success, paging and hasMore flags.
 */
package com.solleren.app.data

data class MyCommunityPostsResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val perPage: Int,
    val hasMore: Boolean,
    val items: List<MyCommunityPostItem>
)
