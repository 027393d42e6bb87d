/*
 * Callback that takes an Int id, ignores it and does nothing.
 */
package com.solleren.app.ui.screens

private object NoOpIntCallback : (Int) -> Unit {
    override fun invoke(id: Int) {}
}
