/*
 * Lambda that turns on the built-in playback controller of whichever PlayerView it is given.
 */
package com.solleren.app.ui.play

import com.google.android.exoplayer2.ui.PlayerView

val enablePlayerControls = { playerView: PlayerView ->
    playerView.useController = true
}
