package com.solleren.app.ui.screens

/**
 * Used where an (Int, Int) callback is required; both arguments are ignored.
 */
object NoOpIntPairCallback : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {}
}
