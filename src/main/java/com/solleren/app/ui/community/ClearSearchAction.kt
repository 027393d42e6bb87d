/*
 * Combines two callbacks into one no-argument action that sets the search text to an empty string
 * and then calls the search callback.
 */
package com.solleren.app.ui.community

private class ClearSearchAction(
    private val onSearchTextChange: (String) -> Unit,
    private val onSearchClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSearchTextChange("")
        onSearchClick()
    }
}
