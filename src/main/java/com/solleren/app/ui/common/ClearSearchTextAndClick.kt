/*
 * Combines two callbacks into one no-argument action for a clear-and-search control.
 */
package com.solleren.app.ui.common

/** 搜索：清空搜索框并触发搜索。 */
internal class ClearSearchTextAndClick(
    private val onSearchTextChange: (String) -> Unit,
    private val onSearchClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Runs first, so the search is triggered after the empty query is sent.
        onSearchTextChange("")
        onSearchClick()
    }
}
