/*
 * A reusable click callback that hides the menu by writing false through setShowMenu.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setShowMenu(showMenu, false)
}
