/*
 * Holds an account's profile, balance, coins and membership details; balance and coins default to
 * zero when unset.
 */
package com.solleren.app.data

data class User(
    val id: Int,
    val username: String,
    val email: String?,
    val balance: Double = 0.0,
    val coins: Int = 0,
    val memberLevel: Int,
    val memberGroupName: String?,
    val memberExpiresAt: String?,
    // 邮箱是否已验证绑定；服务器未返回时为 null
    val isEmailVerified: Boolean? = null
)
