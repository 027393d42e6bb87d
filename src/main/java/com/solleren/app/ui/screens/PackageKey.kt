/*
 * Turns a two-argument key function into a per-index lookup over items.
 */
package com.solleren.app.ui.screens

internal class PackageKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
