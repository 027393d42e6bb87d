/*
 * Turns a key function taking index and item into one taking only the index.
 */
package com.solleren.app.ui.screens

internal class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
