/*
 * Shows the password-change screen inside the app theme for the user id taken from the launching
 * intent, and closes the activity when that screen calls back.
 */
package com.solleren.app.ui.auth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.solleren.app.ui.theme.QianTaiTheme

class ChangePasswordActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without the userId extra yields 0, which is passed on as is.
        val userId = intent.getIntExtra("userId", 0)
        setContent {
            QianTaiTheme {
                ChangePasswordScreen(
                    userId,
                    onBack = { finish() }
                )
            }
        }
    }
}
