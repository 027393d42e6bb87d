/*
 * One page of post items with paging details (page, pageSize, hasMore, totalCount) plus the
 * category title.
 */
package com.solleren.app.data

data class CommunityPostsResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val pageSize: Int,
    val hasMore: Boolean,
    val totalCount: Int,
    val categoryTitle: String,
    val items: List<CommunityPostItem>
)
