/*
 * Text-change callback writing each typed value to both the cover input and the cover, so the two
 * stay equal.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

internal class CoverInputChangeHandler(private val coverInput: MutableState<String>, private val cover: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        setCoverInput(coverInput, value)
        setCover(cover, value)
    }
}
