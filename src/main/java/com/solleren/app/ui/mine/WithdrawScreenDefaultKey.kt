package com.solleren.app.ui.mine

/** Default content type for list items: always null. */
object WithdrawScreenDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own value.
     */
    override fun invoke(item: Any?): Any? = null
}
