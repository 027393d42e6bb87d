/*
 * Turns a key lambda that takes an item into one that takes an index.
 */
package com.solleren.app.ui.screens

/** 按下标取出列表项，交给 key 函数计算该项的键 */
private class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
