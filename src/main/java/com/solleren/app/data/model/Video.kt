/*
 * Describes a video; only id, title and cover are required, and the other four fields default to
 * null.
 */
package com.solleren.app.data.model

data class Video(
    val id: Int,
    val title: String,
    val cover: String,
    val publishDate: String? = null,
    val views: Int? = null,
    val isFree: Boolean? = null,
    val coinPrice: Int? = null
)
