/*
 * Holds one coin plan, pairing an amount with a bonus value.
 */
package com.solleren.app.data

data class CoinPlanItem(val amount: Double, val bonus: Double)
