/*
 * Clears the search text, the search trigger and the selected category to their zero values, then
 * navigates to the requested route.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class NavigateToRoute(
    private val navController: NavHostController,
    private val topBarSearchText: MutableState<String>,
    private val topBarSearchTrigger: MutableState<Int>,
    private val selectedCategoryId: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(route: String) {
        // 每次切换底部导航时都强制重置分类/搜索状态。
        setTopBarSearchText(topBarSearchText, "")
        setTopBarSearchTrigger(topBarSearchTrigger, 0)
        setSelectedCategoryId(selectedCategoryId, 0)
        // Single-top keeps a repeated tap on the current tab from stacking a second copy of it.
        navController.navigate(route, SingleTopNavOptions)
    }
}
