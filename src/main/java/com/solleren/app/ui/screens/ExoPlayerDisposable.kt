/*
 * Cleanup returned from a DisposableEffect. When the effect leaves composition, dispose releases
 * the ExoPlayer. Then, only if context is an Activity, it locks orientation to portrait and clears
 * the systemUiVisibility flags.
 */
package com.solleren.app.ui.screens

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * ExoPlayer 清理效果
 *
 * 在组件销毁时释放ExoPlayer资源并恢复屏幕方向
 */
internal class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        // 释放播放器资源
        exoPlayer.release()
        
        // 恢复屏幕方向为竖屏
        val activity = context as? Activity
        // With a non-Activity context, both UI steps are skipped silently.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        // 恢复系统UI
        activity?.window?.decorView?.systemUiVisibility = 0
    }
}
