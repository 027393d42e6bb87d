package com.solleren.app.ui.screens

/**
 * Key function that returns null for every item, so no explicit key is given.
 */
private class CouponItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
