/*
 * Hosts CoinRechargeEntryScreen inside the app theme and closes the activity when that screen asks
 * to go back.
 */
package com.solleren.app.ui.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.CoinRechargeEntryScreen
import com.solleren.app.ui.theme.AixvTheme

/**
 * 金币充值页的宿主 Activity（MainActivity 收到 coin_recharge 启动路由时打开）。返回即关闭本页。
 */
class CoinRechargeActivity : ComponentActivity() {
    /**
     * The view model is scoped to this activity, so it survives configuration changes and is
     * shared with the screen.
     */
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AixvTheme {
                CoinRechargeEntryScreen(
                    authViewModel = authViewModel,
                    onBack = { finish() }
                )
            }
        }
    }
}
