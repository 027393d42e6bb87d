/*
 * Pairs a coin purchase amount with its bonus, both held as Double values.
 */
package com.solleren.app.data.model

data class CoinPlanItem(
    val amount: Double,
    val bonus: Double
)
