package com.solleren.app

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * 导航参数 builder：couponId 默认 0
 */
internal val CouponIdArgument: (NavArgumentBuilder) -> Unit = { navArgument ->
    navArgument.type = NavType.IntType
    navArgument.defaultValue = 0
}
