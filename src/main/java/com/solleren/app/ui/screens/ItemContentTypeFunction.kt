/*
 * Turns a contentType lambda that takes an item into one that takes an index into a fixed list.
 */
package com.solleren.app.ui.screens

/** 按下标取出列表项，交给 contentType 函数计算该项的内容类型 */
private class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
