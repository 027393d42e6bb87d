package com.solleren.app.ui.community

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.solleren.app.ui.theme.QianTaiTheme

/**
 * 帖子社区页面 Activity
 * 
 * 功能说明：
 * - 托管 PostCommunityScreen Compose UI
 * - 接收帖子ID参数并传递给 Screen
 * - 处理返回和导航事件（均关闭当前页面）
 */
class PostCommunityActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // A missing extra or null intent gives postId 0, which is still passed to the screen.
        val postId = intent?.getIntExtra("postId", 0) ?: 0
        
        setContent {
            QianTaiTheme {
                // Both navigation callbacks just finish this activity.
                PostCommunityScreen(
                    postId = postId,
                    onNavigateBack = { finish() },
                    onNavigateToCommunity = { finish() }
                )
            }
        }
    }
}
