/*
 * Returns a lambda that reads listState.layoutInfo on each call, not once at creation.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

private fun FavoriteListLayoutInfoProvider(
    listState: LazyListState
): () -> LazyListLayoutInfo = { listState.layoutInfo }
