package com.solleren.app.ui.play

/**
 * Accepts the page index and ignores it; paging changes no state.
 */
val onPageChange = { page: Int ->
}
