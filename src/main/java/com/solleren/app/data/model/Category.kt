/*
 * Plain data holder for a category: numeric id, title, and an optional slug that defaults to null.
 */
package com.solleren.app.data.model

data class Category(
    val id: Int,
    val title: String,
    val slug: String? = null
)
