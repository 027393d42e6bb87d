/*
 * Maps a list index to the key that the key function gives its item.
 */
package com.solleren.app.ui.screens

private class PlaylistItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
