/*
 * Turns a span lambda that takes an item into the index-based span callback a lazy grid uses,
 * passing the grid scope through unchanged.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** 按下标取出列表项，交给 span 函数计算该项占用的跨度 */
private class ItemSpanFunction(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The index must lie within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
