package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState

internal class ExpandedToggleHandler(
    private val expanded: MutableState<Boolean>
) : (Boolean) -> Unit {

    // The requested state is ignored; the menu simply flips between open and closed.
    override fun invoke(value: Boolean) {
        // Two calls in a row leave the menu where it started.
        expanded.value = !expanded.value
    }
}
