package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps an index to the span of the item at that index. */
private fun ItemSpanLookup(
    span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    items: List<Any>
): (LazyGridItemSpanScope, Int) -> GridItemSpan =
    { scope, index -> span(scope, items[index]) }
