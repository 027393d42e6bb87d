/*
 * Accepts a page number and does nothing, serving as an empty page callback.
 */
package com.solleren.app.ui.screens

private object VideosScreenNoOpIntFirst : (Int) -> Unit {
    override fun invoke(page: Int) = Unit
}
