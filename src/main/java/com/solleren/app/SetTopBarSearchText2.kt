package com.solleren.app

import androidx.compose.runtime.MutableState

internal class SetTopBarSearchText2(
    private val topBarSearchText: MutableState<String>
) : (String) -> Unit {
    /**
     * Each emitted string goes straight into the shared search text state.
     */
    override fun invoke(it: String) = setTopBarSearchText(topBarSearchText, it)
}
