package com.solleren.app

import androidx.navigation.NavOptionsBuilder

/**
 * 导航选项：弹出至 vip_recharge（含其本身），并以 singleTop 方式启动
 */
internal val VipRechargeNavOptions: (NavOptionsBuilder) -> Unit = { navOptions ->
    navOptions.popUpTo("vip_recharge", PopUpToInclusive)
    navOptions.launchSingleTop = true
}
