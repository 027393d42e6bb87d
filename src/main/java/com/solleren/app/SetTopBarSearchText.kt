/*
 * Wraps the search text state in a one-argument callback that stores the given text through
 * setTopBarSearchText.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

internal class SetTopBarSearchText(
    private val topBarSearchText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) = setTopBarSearchText(topBarSearchText, text)
}
