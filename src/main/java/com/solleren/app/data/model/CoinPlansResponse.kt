/*
 * Wraps the list of coin plans with a success flag and a nullable message.
 */
package com.solleren.app.data.model

data class CoinPlansResponse(
    val success: Boolean,
    val message: String?,
    val plans: List<CoinPlanItem>
)
