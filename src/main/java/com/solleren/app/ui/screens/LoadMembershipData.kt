/*
 * Fills the membership Compose states in three stages: packages from cache, then the user's
 * coupons from CouponService, then per-tier download limits from VideoService. Packages must be
 * loaded first, because a preselected coupon can only select a package already in packagesState.
 * An exception in the package stage returns before the download limits are fetched. Coupon and
 * group failures are caught locally and leave earlier states as they were.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.CouponService
import com.solleren.app.data.api.VideoService
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.model.UserCouponItem
import com.solleren.app.data.model.VipPackageItem

internal suspend fun loadMembershipData(
    membershipManager: MembershipManager,
    token: String,
    packagesState: MutableState<List<VipPackageItem>>,
    isLoadingPackagesState: MutableState<Boolean>,
    vipNameState: MutableState<String>,
    svipNameState: MutableState<String>,
    selectedPackageIdState: MutableState<Int?>,
    preselectedCouponId: Int?,
    userCouponsState: MutableState<List<UserCouponItem>>,
    selectedMemberTypeState: MutableState<String>,
    selectedUserCouponIdState: MutableState<Int?>,
    svipMaxDownloadsState: MutableIntState,
    vipMaxDownloadsState: MutableIntState
) {
    // "low" packages are VIP, "high" packages are SVIP; the shortest SVIP package is preselected.
    fun applyPackages(list: List<VipPackageItem>) {
        packagesState.value = list
        val vipPkg = list.firstOrNull { it.memberType == "low" }
        val svipPkg = list.firstOrNull { it.memberType == "high" }
        vipPkg?.groupName?.let { vipNameState.value = it }
        svipPkg?.groupName?.let { svipNameState.value = it }
        // Example: high packages of 90 and 30 days select the 30-day one; with no high package the
        // selection becomes null.
        val defaultPkg = list.filter { it.memberType == "high" }.minByOrNull { it.days }
        selectedPackageIdState.value = defaultPkg?.id
    }

    try {
        // The synchronous cache is tried first; the suspending lookup below runs only if
        // packagesState is still empty afterwards.
        val syncCached = membershipManager.getVipPackagesSync()
        if (syncCached.isNotEmpty()) {
            applyPackages(syncCached)
            isLoadingPackagesState.value = false
        }
        if (packagesState.value.isEmpty()) {
            val cached = membershipManager.getVipPackages()
            if (cached.isNotEmpty()) {
                applyPackages(cached)
            }
            // The loading flag is cleared even when both caches return nothing.
            isLoadingPackagesState.value = false
        }
        try {
            val couponsResult = CouponService.getUserCoupons(token)
            // A failed Result is dropped without logging; only thrown exceptions reach the log
            // below.
            if (couponsResult.isSuccess) {
                val response = couponsResult.getOrThrow()
                userCouponsState.value = response.items
                if (preselectedCouponId != null) {
                    val targetCoupon = userCouponsState.value.find { it.id == preselectedCouponId }
                    val couponPackageId = targetCoupon?.packageId
                    // If the coupon is missing from the list, has no packageId, has a non-positive
                    // packageId, or points to a package not loaded, the package and member-type
                    // selection stay unchanged.
                    if (couponPackageId != null && couponPackageId > 0) {
                        val targetPackage = packagesState.value.find { it.id == couponPackageId }
                        if (targetPackage != null) {
                            selectedPackageIdState.value = targetPackage.id
                            selectedMemberTypeState.value = targetPackage.memberType
                        }
                    }
                    // The passed coupon id is selected even if it was not found in the fetched
                    // list.
                    selectedUserCouponIdState.value = preselectedCouponId
                }
            }
        } catch (e: Exception) {
            Log.e("MembershipScreen", "加载优惠券失败", e)
        }
    } catch (e: Exception) {
        // Returning here skips the download-limit fetch.
        isLoadingPackagesState.value = false
        return
    }
    try {
        val groupsResult = VideoService.getMemberGroups(token)
        if (groupsResult.isSuccess) {
            val groups = groupsResult.getOrThrow()
            groups.forEach { group ->
                val groupType = (group["member_type"] as? String)?.lowercase() ?: ""
                // Example: 3 or "3" give 3, 2.9 gives 2, "abc" or a missing value give 0.
                val maxDownloads = when (val md = group["max_concurrent_downloads"]) {
                    is Number -> md.toInt()
                    is String -> md.toIntOrNull() ?: 0
                    else -> 0
                }
                // When several groups share a type, the last one's limit wins.
                when (groupType) {
                    "high" -> svipMaxDownloadsState.intValue = maxDownloads
                    "low" -> vipMaxDownloadsState.intValue = maxDownloads
                }
            }
        }
    } catch (_: Exception) {
    }
}
