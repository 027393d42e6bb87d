/*
 * Text-change callback that writes each new string into the shared title state.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.runtime.MutableState

private class TitleChange(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(
        text: String
    ) {
        title.value = text
    }
}
