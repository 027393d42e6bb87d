/*
 * Routes a tapped grid item to one of eleven navigation callbacks, picked by the item's title
 * text. The caller supplies all the callbacks.
 */
package com.solleren.app.ui.mine

internal fun menuItemClick(
    func: GridFunction,
    onNavigateToActivityCenter: () -> Unit,
    onNavigateToTickets: () -> Unit,
    onNavigateToVideoFavorites: () -> Unit,
    onNavigateToDownloadRecords: () -> Unit,
    onNavigateToCoinRecords: () -> Unit,
    onNavigateToUnlockRecords: () -> Unit,
    onNavigateToPlayRecords: () -> Unit,
    onNavigateToWallets: () -> Unit,
    onNavigateToWithdraw: () -> Unit,
    onNavigateToRecommendApps: () -> Unit,
    onNavigateToHelpCenter: () -> Unit
) {
    // Titles must match a branch exactly. Any other title, including an empty one, does nothing,
    // because the when has no else branch.
    when (func.title) {
        "活动中心" -> onNavigateToActivityCenter()
        "联系客服" -> onNavigateToTickets()
        "我的收藏" -> onNavigateToVideoFavorites()
        "下载记录" -> onNavigateToDownloadRecords()
        "交易记录" -> onNavigateToCoinRecords()
        "解锁记录" -> onNavigateToUnlockRecords()
        "播放记录" -> onNavigateToPlayRecords()
        "收款资料" -> onNavigateToWallets()
        "我要提现" -> onNavigateToWithdraw()
        "推荐应用" -> onNavigateToRecommendApps()
        "帮助中心" -> onNavigateToHelpCenter()
    }
}
