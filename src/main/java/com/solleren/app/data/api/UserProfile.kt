package com.solleren.app.data.api

/** The user fields GET /api/auth/profile gives VideoService.getUserProfile. */
data class UserProfile(
    val id: Int,
    val username: String,
    val memberLevel: Int,
    val maxConcurrentDownloads: Int
)
