/*
 * Holds one referred user's id, name, optional creation time and recharge total.
 */
package com.solleren.app.data

data class ReferredUserSummary(
    val id: Int,
    val username: String,
    val createdAt: String?,
    val totalRecharge: Double
)
