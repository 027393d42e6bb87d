/*
 * Builds an Offset callback, such as a tap handler, that ignores the offset and hides the soft
 * keyboard; a null controller does nothing.
 */
package com.solleren.app.ui.play

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

fun hideKeyboard(keyboardController: SoftwareKeyboardController?): (Offset) -> Unit = { offset: Offset ->
    keyboardController?.hide()
}
