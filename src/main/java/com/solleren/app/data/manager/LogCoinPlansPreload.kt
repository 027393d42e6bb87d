/*
 * Triggers the manager's coin-plan loading as a preload step and logs how many plans came back.
 */
package com.solleren.app.data.manager

import android.util.Log

internal suspend fun logCoinPlansPreload(manager: MembershipManager) {
    val plans = manager.getCoinPlans()
    Log.d("MembershipManager", "预加载金币套餐: ${plans.size}个")
}
