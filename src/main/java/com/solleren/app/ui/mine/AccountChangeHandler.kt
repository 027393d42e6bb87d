/*
 * Text-change callback that writes every edited string into the shared account state.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

class AccountChangeHandler(
    private val account: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        account.value = text
    }
}
