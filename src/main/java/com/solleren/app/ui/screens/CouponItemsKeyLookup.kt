/*
 * Maps a list index to its coupon's key with the given key function. The index must lie within
 * items.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.UserCouponItem

private class CouponItemsKeyLookup(
    private val key: (UserCouponItem) -> Any?,
    private val items: List<UserCouponItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
