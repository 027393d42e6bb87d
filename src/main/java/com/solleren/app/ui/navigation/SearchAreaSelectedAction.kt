/*
 * Callback taking an area string: stores it in the search-area state, then sets the search-screen
 * flag to true.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

private class SearchAreaSelectedAction(
    private val searchArea: MutableState<String>,
    private val showSearchScreen: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(area: String) {
        setSearchArea(searchArea, area)
        setShowSearchScreen(showSearchScreen, true)
    }
}
