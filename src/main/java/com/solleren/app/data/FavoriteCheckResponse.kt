/*
 * Favorite-check result holding success flag, optional message and favorited state.
 */
package com.solleren.app.data

data class FavoriteCheckResponse(
    val success: Boolean,
    val message: String?,
    val favorited: Boolean = false
)
