/*
 * Renders one coupon row inside a lazy list item. It reads the selected package and coupon from
 * caller-owned state and keeps only the coupons usable for that package. From that it builds a
 * one-line summary. Tapping the row hands the current package and coupon ids to the navigation
 * callback, with 0 for an unset id. A centred savings line follows the row only when the discount
 * is positive.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.UserCouponItem
import com.solleren.app.data.VipPackageItem

/**
 * The constructor takes state holders rather than plain values. Because each `.value` is read
 * inside `invoke`, recomposition follows changes to them.
 */
class CouponSectionItem(
    private val onNavigateToCouponSelect: (packageId: Int, selectedID: Int) -> Unit,
    private val selectedPackageId: MutableState<Int?>,
    private val selectedUserCouponId: MutableState<Int?>,
    private val discountAmount: Double,
    private val packages: MutableState<List<VipPackageItem>>,
    private val userCoupons: MutableState<List<UserCouponItem>>
) {

    /**
     * Used as an extension on `LazyItemScope`, so it is called from inside a lazy list's item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        val pkgId = selectedPackageId.value
        // This is null when no package is selected or its id is absent from the list. In that case
        // the filter below keeps every active coupon.
        val selectedPkg = packages.value.find { it.id == pkgId }
        // Coupons without a package (null or 0) apply to any package
        val availableCoupons = userCoupons.value.filter { coupon ->
            coupon.status == "active" && (coupon.packageId == null || coupon.packageId == 0 || selectedPkg == null || coupon.packageId == selectedPkg.id)
        }
        // A null selection becomes 0, so only a coupon with id 0 could match. A selected coupon
        // that the filter dropped yields null, and the count text shows instead.
        val selectedCoupon = availableCoupons.find { it.id == (selectedUserCouponId.value ?: 0) }
        // The empty case is checked first, so a stale selection is never shown when nothing is
        // usable. For example, three available coupons with none selected produce the count text
        // with 3.
        val couponSummary = when {
            availableCoupons.isEmpty() -> "暂无可用优惠券"
            // A null or blank coupon name falls back to the generic label.
            selectedCoupon != null -> selectedCoupon.name.orEmpty().ifBlank { "优惠券" }
            else -> "可用优惠券 ${availableCoupons.size} 张"
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                .background(Color(0xFF111827), RoundedCornerShape(12.dp))
                .clickable(
                    onClick = remember(onNavigateToCouponSelect, selectedPackageId, selectedUserCouponId) {
                        {
                            onNavigateToCouponSelect(
                                selectedPackageId.value ?: 0,
                                selectedUserCouponId.value ?: 0
                            )
                        }
                    }
                )
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `weight(1f)` gives the text column the leftover width, which pins the arrow to
                // the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text("优惠券", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = couponSummary,
                        color = Color(0xFF9CA3AF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Text(text = ">", color = Color(0xFF9CA3AF), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        // A zero or negative discount hides both the spacer and the savings text.
        if (discountAmount > 0) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "已优惠 ¥${formatAmount(discountAmount)}",
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF22C55E),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
