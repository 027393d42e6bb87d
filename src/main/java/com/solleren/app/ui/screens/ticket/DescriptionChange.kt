/*
 * Text-change callback that replaces the shared description state with each new text value.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.runtime.MutableState

private class DescriptionChange(
    private val description: MutableState<String>
) : (String) -> Unit {
    override fun invoke(
        text: String
    ) {
        description.value = text
    }
}
