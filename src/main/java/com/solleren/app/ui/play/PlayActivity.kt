package com.solleren.app.ui.play

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.solleren.app.MainActivity
import com.solleren.app.service.FloatingNotificationService
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.theme.AixvTheme

/**
 * PlayScreen outside the main NavHost (opened from the favourites list, extra "videoId"). Back
 * finishes; the recharge callbacks open MainActivity at the matching start route, the category
 * taps open MainActivity at its home list.
 */
class PlayActivity : ComponentActivity() {
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = intent.getIntExtra("videoId", 0)
        // Same rule as the play/{videoId} route: 0 is no playable video, so the page goes back.
        if (videoId == 0) {
            finish()
            return
        }
        setContent {
            AixvTheme {
                PlayScreen(
                    videoId = videoId,
                    onBack = { finish() },
                    onAvatarTap = { openMain(null) },
                    onSvipBadgeNavigate = { openMain(null) },
                    onPlayVipNavigate = { openMain("vip_recharge") },
                    onPlayCoinNavigate = { openMain("coin_recharge") },
                    relatedRecommendHudMessage = "",
                    authViewModel = authViewModel,
                )
            }
        }
    }

    private fun openMain(startRoute: String?) {
        val intent = Intent(this, MainActivity::class.java)
        if (startRoute != null) intent.putExtra(FloatingNotificationService.EXTRA_START_ROUTE, startRoute)
        startActivity(intent)
    }
}
