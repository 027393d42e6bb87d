/*
 * Announcement check result; the text is nullable alongside the hasAnnouncement flag.
 */
package com.solleren.app.data

data class AppAnnouncementResponse(
    val success: Boolean,
    val announcement: String?,  // 公告内容
    val hasAnnouncement: Boolean  // 是否有公告
)
