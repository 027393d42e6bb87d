/*
 * A second do-nothing (Int) -> Unit callback that ignores the given page.
 */
package com.solleren.app.ui.screens

private object VideosScreenNoOpIntSecond : (Int) -> Unit {
    override fun invoke(page: Int) = Unit
}
