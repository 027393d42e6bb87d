/*
 * A click callback that shows the menu by writing true through setShowMenu; it is the counterpart
 * of CloseMenuAction.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setShowMenu(showMenu, true)
}
