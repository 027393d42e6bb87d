package com.solleren.app.data.model

/**
 * 用户信息
 */
data class User(
    val id: Int,
    val username: String,
    val email: String? = null,
    val memberLevel: Int = 0,
    val memberGroupName: String? = null,
    val memberExpiresAt: String? = null,
    val balance: Double = 0.0,
    val coins: Int = 0,
    val avatar: String? = null,
    val createdAt: String? = null
)
