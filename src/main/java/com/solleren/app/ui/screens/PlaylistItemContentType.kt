/*
 * Maps a list index to the content type that contentType gives its item.
 */
package com.solleren.app.ui.screens

private class PlaylistItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
