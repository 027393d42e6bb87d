/*
 * Turns an item-based content-type function into the index-based form by looking up items[index]
 * first.
 */
package com.solleren.app.ui.mine

internal class VideoFavoritesItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
