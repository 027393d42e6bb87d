package com.solleren.app

import androidx.compose.runtime.MutableState

internal class SetTopBarSearchText3(
    private val topBarSearchText: MutableState<String>
) : (String) -> Unit {
    /**
     * Passes every text update through to the top-bar search text state.
     */
    override fun invoke(it: String) = setTopBarSearchText(topBarSearchText, it)
}
