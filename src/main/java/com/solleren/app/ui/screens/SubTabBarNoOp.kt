/*
 * Callable that does nothing, used wherever a click callback needs no action.
 */
package com.solleren.app.ui.screens

private object SubTabBarNoOp : () -> Unit {
    override fun invoke() {}
}
