/*
 * A callback that does nothing, for places that require a no-argument action.
 */
package com.solleren.app.ui.screens.settings

object AboutScreenNoOp : () -> Unit {
    override fun invoke() {}
}
