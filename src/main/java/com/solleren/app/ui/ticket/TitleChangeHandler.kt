/*
 * Text-change callback that writes each new string straight into the shared title state.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState

internal class TitleChangeHandler(
    private val title: MutableState<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        title.value = text
    }
}
