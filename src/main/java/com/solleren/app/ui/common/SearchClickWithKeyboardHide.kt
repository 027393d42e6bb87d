/*
 * Search-button action that hides the soft keyboard before running the search callback.
 */
package com.solleren.app.ui.common

import androidx.compose.ui.platform.SoftwareKeyboardController

/** 搜索：点击搜索按钮时隐藏键盘并触发搜索。 */
internal class SearchClickWithKeyboardHide(
    private val keyboardController: SoftwareKeyboardController?,
    private val onSearchClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // A null controller skips hiding, but the search still runs.
        keyboardController?.hide()
        onSearchClick()
    }
}
