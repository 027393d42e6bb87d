/*
 * Declares the notification channel id and the start-route extra key used for notification taps,
 * and creates that channel on devices that support channels.
 */
package com.solleren.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

/**
 * 浮动通知服务。通知点击打开 MainActivity 时带上 from_floating_notification 和 EXTRA_START_ROUTE
 * （vip_recharge、coin_recharge、promotion、share）。
 */
class FloatingNotificationService : Service() {
    companion object {
        const val CHANNEL_ID = "floating_notification"
        /** 启动路由的 extra 名；UnlockOrRecharge 也用它（"startRoute"）打开金币充值 */
        const val EXTRA_START_ROUTE = "startRoute"

        /** 创建通知渠道（仅 Android 8.0+ 有渠道，重复创建同一 id 不会重复） */
        fun createNotificationChannel(context: Context) {
            // Android versions below 8.0 have no channels, so nothing is created there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val channel = NotificationChannel(CHANNEL_ID, "浮动通知", NotificationManager.IMPORTANCE_DEFAULT)
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Returning null means no client can bind, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
