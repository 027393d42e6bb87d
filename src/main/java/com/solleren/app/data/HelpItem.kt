/*
 * One help entry: id and title required; content, ordering, publish state, timestamps optional.
 */
package com.solleren.app.data

data class HelpItem(
    val id: Int,
    val title: String,
    val content: String? = null,
    val sortOrder: Int? = null,
    val isPublished: Boolean? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
