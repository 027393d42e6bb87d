package com.solleren.app.ui.download

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.MainActivity
import com.solleren.app.data.DownloadDetail
import com.solleren.app.data.User
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.auth.AuthViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Balance flag and user are captured at construction, so a later balance change needs a new
 * instance.
 */
class UnlockOrRecharge(private val isBalanceInsufficient: Boolean, private val context: Context, private val currentUser: User?, private val currentDetail: DownloadDetail, private val showUnlockDialog: MutableState<Boolean>, private val scope: CoroutineScope, private val userRepository: UserRepository, private val authViewModel: AuthViewModel, private val user: State<User?>, private val detail: MutableState<DownloadDetail?>) : () -> Unit {
    override fun invoke() {
        // Closes on every path, even when a null user leaves nothing else to do.
        setShowUnlockDialog(showUnlockDialog, false)
        if (isBalanceInsufficient) {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("startRoute", "coin_recharge")
            }
            context.startActivity(intent)
        } else if (currentUser != null) {
            // Only reached with enough balance.
            unlockDownload(scope, context, userRepository, authViewModel, user, detail, currentDetail.id, currentUser.id)
        }
    }
}
