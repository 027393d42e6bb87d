package com.solleren.app.ui.mine

/** Default content type for list items: none. */
object NoItemKey : (Any?) -> Any? {
    /**
     * Ignores the item and returns null for every input.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }

}
