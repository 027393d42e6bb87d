/*
 * Triggers the manager's cached-name lookup as a preload step and logs both returned membership
 * names.
 */
package com.solleren.app.data.manager

import android.util.Log

internal suspend fun logNamesPreload(manager: MembershipManager) {
    val (vip, svip) = manager.getCachedNames()
    Log.d("MembershipManager", "预加载会员名称: VIP=$vip, SVIP=$svip")
}
