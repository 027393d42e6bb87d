/*
 * Gives, for an index, the key computed from that index and items[index].
 */
package com.solleren.app.ui.mine

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
