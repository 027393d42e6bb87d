/*
 * Builds the rows of a coupon picker list: one card per coupon in allSorted order, then a gap slot
 * and a full-width outlined button. For each card it works out whether the coupon can be chosen
 * for package pkgId and whether its id matches the shared selectedUserCouponId state. Tapping a
 * selectable card stores its id in that state and then calls onConfirm with it. The bottom button
 * calls onConfirm(null) and leaves the state alone.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solleren.app.data.UserCouponItem

/** 列表区 */
internal class CouponLazyListContent(
    private val allSorted: ArrayList<UserCouponItem>,
    private val pkgId: Int,
    private val selectedUserCouponId: MutableState<Int?>,
    private val onConfirm: (Int?) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // With no key, rows are keyed by index, so any state held inside a row follows its
        // position rather than its coupon.
        lazyColumn.items(count = allSorted.size, key = null, contentType = { null }) { index ->
            val item = allSorted[index]
            val isActive = item.status == "active"
            // 未绑定套餐（null 或 0）的券对任意套餐有效
            val isPkgValid = item.packageId?.let { pid -> pid == 0 || (pkgId > 0 && pid == pkgId) } ?: true
            // pkgId must be positive even for unbound coupons, so with pkgId 0 no card can be
            // selected.
            val canSelect = isActive && pkgId > 0 && isPkgValid
            val sid = selectedUserCouponId.value
            // A null selection never matches any coupon.
            val isSelected = sid != null && sid == item.id
            val (statusLabel, statusColor) = couponSelectStatusText(item.status)
            val exp = (item.expiresAt ?: "").trim()
            // A null or blank expiry gives empty text; otherwise at most the first 16 characters
            // are shown.
            val expText = if (exp.isNotEmpty()) "到期：${exp.take(16)}" else ""
            // The fallback title uses couponId, while selection uses the row's id.
            val title = item.name ?: "优惠券#${item.couponId}"
            CouponCard(
                title,
                expText,
                statusLabel,
                statusColor,
                !canSelect,
                "",
                isSelected,
                {
                    // Taps on cards that cannot be selected do nothing.
                    if (canSelect) {
                        // The state is set before onConfirm runs, so the callback already sees the
                        // new selection.
                        selectedUserCouponId.value = item.id
                        onConfirm(item.id)
                    }
                },
            )
        }
        lazyColumn.item(content = CouponSelectSlots.ListGap)
        lazyColumn.item {
            OutlinedButton(
                onClick = { onConfirm(null) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp),
                shape = RoundedCornerShape(999.dp),
                border = BorderStroke(1.dp, Color(0xBFF163AC)),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                    contentColor = MineColors.Primary,
                ),
                content = CouponSelectSlots.NoCouponLabel,
            )
        }
    }
}
