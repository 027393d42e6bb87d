/*
 * Triggers the manager's VIP-package loading as a preload step and logs how many packages came
 * back.
 */
package com.solleren.app.data.manager

import android.util.Log

internal suspend fun logVipPackagesPreload(manager: MembershipManager) {
    val packages = manager.getVipPackages()
    Log.d("MembershipManager", "预加载VIP套餐: ${packages.size}个")
}
