/*
 * Returns null as the content type for every index; items[index] throws when the index is out of
 * range.
 */
package com.solleren.app.ui.screens

internal class PackageContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
