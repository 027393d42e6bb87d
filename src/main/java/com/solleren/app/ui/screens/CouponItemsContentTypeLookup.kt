/*
 * Turns a per-coupon content-type function into the index-based form a lazy list asks for. Each
 * index must be valid for items.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.UserCouponItem

private class CouponItemsContentTypeLookup(
    private val contentType: (UserCouponItem) -> Any?,
    private val items: List<UserCouponItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
