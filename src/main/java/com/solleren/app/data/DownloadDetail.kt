/*
 * Immutable record of one download entry with its counts, price, text timestamps and per-user
 * flags; all twenty fields are non-null with no defaults, so every value must be supplied.
 */
package com.solleren.app.data

data class DownloadDetail(
    val id: Int,
    val categoryId: Int,
    val title: String,
    val cover: String,
    val downloadType: String,
    val downloadTypeLabel: String,
    val downloadContent: String,
    val password: String,
    val fileSizeText: String,
    val videoCount: Int,
    val imageCount: Int,
    val downloadCount: Int,
    val price: Int,
    val createdAt: String,
    val updatedAt: String,
    val hasBought: Boolean,
    val hasValid: Boolean,
    val validityText: String,
    val isFavorited: Boolean,
    val canView: Boolean
)
