/*
 * Shared (Int, Int) -> Unit callback that ignores both arguments.
 */
package com.solleren.app.ui.screens

object NoOpIntPairCallback : (Int, Int) -> Unit {
    override fun invoke(first: Int, second: Int) {}
}
