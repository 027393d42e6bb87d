/*
 * Fetches VIP packages from the membership service and yields null instead of a failure when the
 * request fails.
 */
package com.solleren.app.data.manager

import com.solleren.app.data.api.MembershipService
import com.solleren.app.data.model.VipPackagesResponse

internal suspend fun fetchVipPackagesOrNull(): VipPackagesResponse? =
        MembershipService.getVipPackages().getOrNull()
