/*
 * Turns an item-based content-type function into a lookup by list index.
 */
package com.solleren.app.ui.screens

private fun ContentTypeAt(contentType: (Any) -> Any, items: List<Any>) = { index: Int -> contentType(items[index]) }
