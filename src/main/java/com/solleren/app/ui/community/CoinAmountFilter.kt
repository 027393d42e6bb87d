/*
 * Text-change callback that keeps only digit characters before storing the coin amount, so "12a3"
 * becomes "123".
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

internal class CoinAmountFilter(private val coinAmount: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        val filtered = value.filter { it.isDigit() }
        setCoinAmount(coinAmount, filtered)
    }
}
