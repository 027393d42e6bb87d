package com.solleren.app.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import com.solleren.app.data.model.UserCouponItem
import com.solleren.app.data.model.VipPackageItem
import kotlinx.coroutines.CoroutineScope

/**
 * All packages, coupons and download limits are passed on to a single MembershipLazyColumnItem, so
 * this column never holds more than one entry.
 */
internal class MembershipLazyColumnBuilder(
    private val isDark: Boolean,
    private val filteredPackages: List<VipPackageItem>,
    private val lazyListState: LazyListState,
    private val onNavigateToCouponCenter: (Int?, Int?) -> Unit,
    private val selectedPackageId: MutableState<Int?>,
    private val selectedUserCouponId: MutableState<Int?>,
    private val svipName: MutableState<String>,
    private val scope: CoroutineScope,
    private val selectedMemberType: MutableState<String>,
    private val packages: MutableState<List<VipPackageItem>>,
    private val vipName: MutableState<String>,
    private val isLoadingPackages: MutableState<Boolean>,
    private val configuration: Configuration,
    private val density: Density,
    private val svipMaxDownloads: MutableIntState,
    private val vipMaxDownloads: MutableIntState,
    private val selectedCoupon: UserCouponItem?,
    private val discountAmount: Double,
    private val userCoupons: MutableState<List<UserCouponItem>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // There is exactly one item, whatever the number of packages, so the column scrolls that
        // item as a whole. The states are handed on here without being read.
        lazyColumn.item(
            content = MembershipLazyColumnItem(
                isDark,
                filteredPackages,
                lazyListState,
                onNavigateToCouponCenter,
                selectedPackageId,
                selectedUserCouponId,
                svipName,
                scope,
                selectedMemberType,
                packages,
                vipName,
                isLoadingPackages,
                configuration,
                density,
                svipMaxDownloads,
                vipMaxDownloads,
                selectedCoupon,
                discountAmount,
                userCoupons,
            ),
        )
    }
}
