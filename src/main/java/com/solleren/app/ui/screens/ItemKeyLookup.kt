package com.solleren.app.ui.screens

/** Maps an index to the key of the item at that index. */
private fun ItemKeyLookup(key: (Any) -> Any, items: List<Any>): (Int) -> Any =
    { index -> key(items[index]) }
