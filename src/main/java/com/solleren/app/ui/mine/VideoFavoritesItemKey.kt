/*
 * Maps a list index to the key that key returns for items[index].
 */
package com.solleren.app.ui.mine

internal class VideoFavoritesItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
