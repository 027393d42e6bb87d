package com.solleren.app.ui.community

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer

/** 用 DisposableEffect 在 Composable 退场时释放 ExoPlayer 资源 */
internal class ExoPlayerDisposer(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        // After dispose the player is released and must not be reused.
        exoPlayer.release()
    }
}
