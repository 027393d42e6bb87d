/*
 * Callback that resets both the cover and the cover input text to empty strings.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

internal class ClearCoverHandler(private val cover: MutableState<String>, private val coverInput: MutableState<String>) : () -> Unit {
    override fun invoke() {
        setCover(cover, "")
        setCoverInput(coverInput, "")
    }
}
