/*
 * Keyboard IME action handler that mirrors the search button: it hides the keyboard, then
 * searches.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.platform.SoftwareKeyboardController

/** 搜索：键盘回车时隐藏键盘并触发搜索。 */
internal class SearchKeyboardActionHandler(
    private val keyboardController: SoftwareKeyboardController?,
    private val onSearchClick: () -> Unit
) : (KeyboardActionScope) -> Unit {
    /**
     * The scope is unused, so the default keyboard action is never performed.
     */
    override fun invoke(scope: KeyboardActionScope) {
        keyboardController?.hide()
        onSearchClick()
    }
}
