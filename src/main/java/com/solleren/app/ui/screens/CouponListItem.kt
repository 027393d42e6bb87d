/*
 * Draws one coupon card in a lazy list and decides its colour, selected state and selectability.
 * It also decides what a tap does: in selection mode it reports the id if the coupon is
 * selectable, and otherwise it navigates with the id.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solleren.app.data.model.UserCouponItem

@Composable
private fun LazyItemScope.CouponListItem(
    index: Int,
    items: List<UserCouponItem>,
    displayCoupons: List<UserCouponItem>,
    isSelectionMode: Boolean,
    selectedPackageId: Int?,
    isDark: Boolean,
    currentCouponId: Int?,
    onCouponSelected: (Int?) -> Unit,
    onNavigateToMembership: (Int?) -> Unit
) {
    val item = items[index]
    // The colour follows the coupon's first equal position in displayCoupons, not its index in
    // items. With five gradient pairs, position 7 wraps to pair 2.
    val gradientIndex = displayCoupons.indexOf(item) % gradientColors.size

    // 判断是否可选中：
    // 1. 优惠券必须是 active 状态
    // 2. 在选择模式下，packageId 为 null 或 0，或未指定 selectedPackageId，或与 selectedPackageId 匹配
    // 3. 在非选择模式下，所有 active 状态的券均可选中
    val isCouponSelectable = if (isSelectionMode) {
        // For example, a coupon with packageId 3 is blocked when selectedPackageId is 5. A
        // packageId of null or 0 fits any package.
        item.status == "active" && (item.packageId == null || item.packageId == 0 || selectedPackageId == null || item.packageId == selectedPackageId)
    } else {
        item.status == "active"
    }

    CouponCard(
        item = item,
        gradientPair = gradientColors[gradientIndex],
        isDark = isDark,
        isSelectionMode = isSelectionMode,
        isSelected = currentCouponId == item.id,
        isSelectable = isCouponSelectable,
        onUseClick = {
            if (isSelectionMode) {
                // 仅可选中时才执行选择回调
                if (isCouponSelectable) onCouponSelected(item.id)
            } else {
                // Outside selection mode, this call is made without checking isCouponSelectable.
                onNavigateToMembership(item.id)
            }
        }
    )
}
