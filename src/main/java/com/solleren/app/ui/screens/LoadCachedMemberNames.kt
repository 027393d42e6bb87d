/*
 * Copies the VIP and SVIP names cached by MembershipManager into two Compose states. Both names
 * are read before either state is written, so if either lookup throws, the error is logged and
 * neither state changes.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.MembershipManager

internal suspend fun loadCachedMemberNames(
    membershipManager: MembershipManager,
    vipNameState: MutableState<String>,
    svipNameState: MutableState<String>
) {
    try {
        val cachedVipName = membershipManager.getVipName()
        val cachedSvipName = membershipManager.getSvipName()
        // Each state is written only when its value differs, which avoids a redundant Compose
        // state write.
        if (cachedVipName != vipNameState.value) {
            vipNameState.value = cachedVipName
        }
        if (cachedSvipName != svipNameState.value) {
            svipNameState.value = cachedSvipName
        }
    } catch (e: Exception) {
        Log.e("MembershipScreen", "获取缓存会员名称失败", e)
    }
}
