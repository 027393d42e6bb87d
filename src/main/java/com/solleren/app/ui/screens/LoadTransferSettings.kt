/*
 * Fills the transfer-settings screen state from saved preferences and two sequential network
 * calls. Member groups give the display maximum and a sorted list of named concurrency tiers. The
 * user profile gives the allowed concurrency, which clamps the saved selection. If either call
 * fails, it is logged and that part falls back to 2. An outer catch resets every state to
 * defaults, and both paths clear the loading flag.
 */
package com.solleren.app.ui.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.VideoService

internal suspend fun loadTransferSettings(
    context: Context,
    displayMaxState: MutableIntState,
    allowedState: MutableIntState,
    selectedState: MutableIntState,
    tiersState: MutableState<List<ConcurrencyTier>>,
    isLoadingState: MutableState<Boolean>
) {
    try {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val savedConcurrent = prefs.getInt("transfer_selected_concurrent_downloads", 1)
        
        val token = prefs.getString("auth_token", null)
        
        // Acts as a floor of 2: group values can only raise globalMax, never lower it.
        var globalMax = 2
        val loadedTiers = mutableListOf<ConcurrencyTier>()
        Log.d("TransferSettings", "开始加载，token存在: ${token != null}")
        try {
            // With no saved token, an empty string is sent instead.
            val result = VideoService.getMemberGroups(token ?: "")
            result.onSuccess { groups ->
                Log.d("TransferSettings", "获取到${groups.size}个会员组")
                groups.forEach { group ->
                    Log.d("TransferSettings", "会员组: $group")
                    // Accepts numbers or numeric strings, for example "4" becomes 4; anything else
                    // counts as 0, so that group never becomes a tier.
                    val max = when (val v = group["max_concurrent_downloads"]) {
                        is Number -> v.toInt()
                        is String -> v.toIntOrNull() ?: 0
                        else -> 0
                    }
                    if (max > globalMax) { globalMax = max }
                    // Only groups allowing more than 2 downloads, and only those with a non-blank
                    // name, become tiers.
                    if (max > 2) {
                        val name = (group["name"] as? String ?: "").trim()
                        if (name.isNotEmpty()) {
                            // 仅按会员组 member_type 判断 SVIP（member_type == "high"）
                            val memberType = (group["member_type"] as? String ?: "").lowercase()
                            val isSvip = memberType == "high"
                            Log.d("TransferSettings", "添加档位: max=$max, name=$name, memberType=$memberType, isSvip=$isSvip")
                            loadedTiers.add(ConcurrencyTier(max, name, isSvip))
                        }
                    }
                }
                loadedTiers.sortBy { it.max }
                // If no group is marked high, the tier with the largest max is flagged SVIP
                // instead, for example tiers 3 and 5 make 5 SVIP.
                if (loadedTiers.isNotEmpty() && loadedTiers.none { it.isSvip }) {
                    val last = loadedTiers.last()
                    loadedTiers[loadedTiers.size - 1] = last.copy(isSvip = true)
                }
            }.onFailure { 
                Log.e("TransferSettings", "获取会员组失败", it)
            }
        } catch (e: Exception) { 
            Log.e("TransferSettings", "获取会员组异常", e)
        }
        
        displayMaxState.intValue = if (globalMax > 2) globalMax else 2
        Log.d("TransferSettings", "displayMax=${displayMaxState.intValue}, tiers=${loadedTiers.size}")
        
        // Without a token the limit is 2. With a profile, member level 0 gives 2; otherwise
        // maxConcurrentDownloads is used only when it is at least 2.
        val allowed = if (token.isNullOrEmpty()) 2 else {
            var a = 2
            try {
                val profileResult = VideoService.getUserProfile(token)
                if (profileResult.isSuccess) {
                    val profile = profileResult.getOrThrow()
                    a = if (profile.memberLevel == 0) 2 else (profile.maxConcurrentDownloads.takeIf { it >= 2 } ?: 2)
                    Log.d("TransferSettings", "用户会员等级=${profile.memberLevel}, 允许并发=$a")
                }
            } catch (e: Exception) { 
                Log.e("TransferSettings", "获取用户信息失败", e)
            }
            a
        }
        
        allowedState.intValue = allowed
        // The saved choice defaults to 1 and is clamped into 1..allowed, so a saved 5 with allowed
        // 3 becomes 3.
        selectedState.intValue = savedConcurrent.coerceIn(1, allowed)
        tiersState.value = loadedTiers
        isLoadingState.value = false
        Log.d("TransferSettings", "加载完成: allowed=${allowedState.intValue}, selected=${selectedState.intValue}, displayMax=${displayMaxState.intValue}, tiers=${tiersState.value}")
    } catch (e: Exception) {
        // This fallback selects 2, whereas the normal path defaults the selection to 1.
        Log.e("TransferSettings", "加载失败", e)
        displayMaxState.intValue = 2
        allowedState.intValue = 2
        selectedState.intValue = 2
        tiersState.value = emptyList()
        isLoadingState.value = false
    }
}
