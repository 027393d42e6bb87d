/*
 * Maps a list index to its item's content type via the given function.
 */
package com.solleren.app.ui.mine

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }

}
