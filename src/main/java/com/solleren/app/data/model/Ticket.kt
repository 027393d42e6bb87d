/*
 * Describes a support ticket and maps its type code and numeric status to Chinese labels and badge
 * colors for the Compose UI.
 */
package com.solleren.app.data.model

import androidx.compose.ui.graphics.Color

data class Ticket(
    val id: Int,
    val ticketNo: String,
    val type: String, // account, recharge, play, download, promote, other
    val title: String,
    val description: String?,
    val status: Int, // 1=待回复, 2=已回复, 3=已完成
    val createdAt: String,
    val lastRepliedAt: String?,
    val images: List<TicketImage> = emptyList() // 工单附件图片
) {
    /**
     * An unknown type code falls back to showing the raw code string.
     */
    fun getTypeLabel(): String = when (type) {
        "account" -> "账号相关"
        "play" -> "播放问题"
        "download" -> "下载问题"
        "recharge" -> "充值问题"
        "promote" -> "推广问题"
        "other" -> "其他问题"
        else -> type
    }

    fun getStatusText(): String = when (status) {
        1 -> "待回复"
        2 -> "已回复"
        3 -> "已完成"
        else -> "未知"
    }

    /**
     * Colors are fully opaque ARGB literals; any status outside 1 to 3 gets gray, matching the 未知
     * text.
     */
    fun getStatusColor(): Color = when (status) {
        1 -> Color(0xFFFCA5A5) // 红色 - 待回复
        2 -> Color(0xFF4ADE80) // 绿色 - 已回复
        3 -> Color(0xFF9CA3AF) // 灰色 - 已完成
        else -> Color.Gray
    }
}
