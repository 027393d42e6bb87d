/*
 * Opens the play screen for a favorite video: given a video id, it starts PlayActivity from the
 * held context with the id in the "videoId" extra.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import com.solleren.app.ui.play.PlayActivity

internal class VideoFavoriteItemOpener(
    private val context: Context
) : Function1<Int, Unit> {
    override fun invoke(videoId: Int) {
        val intent = Intent(context, PlayActivity::class.java)
        intent.putExtra("videoId", videoId)
        context.startActivity(intent)
    }
}
