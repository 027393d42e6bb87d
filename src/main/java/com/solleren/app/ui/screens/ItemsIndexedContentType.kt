/*
 * Maps each list index to a content type, which is null for every item.
 */
package com.solleren.app.ui.screens

internal class ItemsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
