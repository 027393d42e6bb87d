/*
 * Editable fields of a community post, every one required and non-null as declared.
 */
package com.solleren.app.data

data class MyCommunityPostEdit(
    val id: Int,
    val categoryId: Int,
    val title: String,
    val content: String,
    val cover: String,
    val permission: String,
    val coinAmount: Int,
    val permUrl: String
)
