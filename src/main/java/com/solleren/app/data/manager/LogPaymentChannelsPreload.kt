/*
 * Triggers the manager's payment-channel loading as a preload step and logs how many channels
 * returned.
 */
package com.solleren.app.data.manager

import android.util.Log

internal suspend fun logPaymentChannelsPreload(manager: MembershipManager) {
    val channels = manager.getPaymentChannels()
    Log.d("MembershipManager", "预加载支付方式: ${channels.size}个")
}
