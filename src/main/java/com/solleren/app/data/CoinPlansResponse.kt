/*
 * Wraps a success flag, an optional message and the list of coin plans.
 */
package com.solleren.app.data

data class CoinPlansResponse(val success: Boolean, val message: String?, val plans: List<CoinPlanItem>)
