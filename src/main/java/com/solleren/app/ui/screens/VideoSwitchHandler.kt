/*
 * Returns a click handler that forwards a switch only when the chosen video differs from the
 * current one.
 */
package com.solleren.app.ui.screens

fun VideoSwitchHandler(
            videoId: Int,
            onVideoSwitch: (Int, String, String?) -> Unit
        ) = { newVideoId: Int, title: String, coverUrl: String? ->
            // 只有当新视频ID不同于当前视频时才触发回调
            if (newVideoId != videoId) {
                onVideoSwitch(newVideoId, title, coverUrl)
            }
        }
