/*
 * Click handler that opens the login dialog for a guest and the unlock dialog for a logged-in
 * user.
 */
package com.solleren.app.ui.download

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User

internal class DownloadUnlockClick(
    private val userState: State<User?>,
    private val showAuthDialog: MutableState<Boolean>,
    private val showUnlockDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The user is read at click time, so a login after this handler was built still opens the
        // unlock dialog.
        if (userState.value == null) showAuthDialog.value = true else showUnlockDialog.value = true
    }
}
