/*
 * Turns an item-based key function into a lookup by list index.
 */
package com.solleren.app.ui.screens

private fun ItemKeyAt(key: (Any) -> Any, items: List<Any>) = { index: Int -> key(items[index]) }
