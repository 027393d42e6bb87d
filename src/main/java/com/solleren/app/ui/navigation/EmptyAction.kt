/*
 * A callback that does nothing, for places that need a () -> Unit.
 */
package com.solleren.app.ui.navigation

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
