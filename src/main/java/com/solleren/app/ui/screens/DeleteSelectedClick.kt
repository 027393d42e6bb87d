/*
 * Click handler that logs the current selected count, then runs the supplied delete-selected
 * callback.
 */
package com.solleren.app.ui.screens

internal class DeleteSelectedClick(
    private val selectedCount: Int,
    private val onDeleteSelected: () -> Unit
) : () -> Unit {
    override fun invoke() {
        android.util.Log.d("DownloadListScreen", "一键删除按钮被点击，selectedCount: $selectedCount")
        onDeleteSelected()
    }
}
