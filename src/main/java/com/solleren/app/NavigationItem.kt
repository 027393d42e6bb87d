package com.solleren.app

// 导航项数据类
data class NavigationItem(
    val route: String,
    val label: String,
    val iconRes: Int
)
