/*
 * Wraps a search callback as a keyboard action, running it and ignoring the action scope.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.text.KeyboardActionScope

class CommunitySearchKeyboardAction(private val onSearchClick: () -> Unit) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        onSearchClick()
    }
}
