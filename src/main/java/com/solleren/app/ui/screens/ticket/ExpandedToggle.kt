package com.solleren.app.ui.screens.ticket

import androidx.compose.runtime.MutableState

/**
 * Because it toggles instead of assigning, two calls in one event cancel out.
 */
private class ExpandedToggle(
    private val expanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    // The requested state is ignored; the menu simply flips its current state.
    override fun invoke(
        requested: Boolean
    ) {
        expanded.value = !expanded.value
    }
}
