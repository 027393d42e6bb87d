package com.solleren.app.ui.play

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.google.android.exoplayer2.ExoPlayer

// Releases the player when the effect leaves the composition
fun DisposableEffectScope.releasePlayerOnDispose(exoPlayer: ExoPlayer): DisposableEffectResult = onDispose {
    // A released ExoPlayer cannot be reused, so a new instance is needed.
    exoPlayer.release()
}
