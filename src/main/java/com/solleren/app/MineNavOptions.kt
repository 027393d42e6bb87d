package com.solleren.app

import androidx.navigation.NavOptionsBuilder

// 导航选项：弹出至 mine（含其本身），并以 singleTop 方式启动
internal val MineNavOptions: (NavOptionsBuilder) -> Unit = { navOptions ->
    navOptions.popUpTo("mine", PopUpToInclusive)
    navOptions.launchSingleTop = true
}
