/*
 * Turns view counts and date strings into short display text; unparsable dates come back
 * unchanged.
 */
package com.solleren.app.ui.play

import java.text.SimpleDateFormat
import java.util.Locale

fun formatViews(views: Int): String = when {
    views <= 999 -> views.toString()
    // For example, 1234 gives "1.2k" and 25000 gives "2.5" with the ten-thousand suffix.
    // String.format uses the default locale, so the decimal separator can vary.
    views < 10000 -> String.format("%.1fk", views / 1000.0)
    else -> String.format("%.1f万", views / 10000.0)
}

fun formatRelativeTime(dateTimeString: String): String {
    return try {
        // 支持两种格式：yyyy-MM-dd HH:mm:ss 和 yyyy-MM-dd（无时间）
        val date = if (dateTimeString.contains(" ")) {
            // A space in the input selects the date-time pattern. A parse failure is caught below
            // and returns the input as is.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTimeString)
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateTimeString)
        } ?: return dateTimeString

        val now = System.currentTimeMillis()
        val diff = now - date.time

        when {
            // A future date gives a negative diff, so it also lands in this first branch.
            diff < 10_000 -> "刚刚"
            diff < 60_000 -> "${diff / 1000}秒前"
            // From 60 s to under 30 min the text shows whole minutes, e.g. 125000 ms gives 2. From
            // 30 to 60 min it shows a fixed half-hour text.
            diff < 60 * 30 * 1_000 -> "${diff / (60 * 1_000)}分钟前"
            diff < 3600_000 -> "半小时前"
            diff < 24 * 3600_000 -> "${diff / 3600_000}小时前"
            diff < 30 * 24 * 3600_000L -> "${diff / (24 * 3600_000)}天前"
            // Months count as 30 days and years as 365, so 45 days gives 1 month.
            diff < 365 * 24 * 3600_000L -> "${diff / (30 * 24 * 3600_000L)}个月前"
            else -> "${diff / (365 * 24 * 3600_000L)}年前"
        }
    } catch (e: Exception) {
        dateTimeString
    }
}
