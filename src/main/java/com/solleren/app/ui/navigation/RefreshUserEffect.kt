/*
 * Refreshes the user's data by suspending, but only when the user is logged in.
 */
package com.solleren.app.ui.navigation

import com.solleren.app.viewmodel.UserViewModel

internal suspend fun refreshUserEffect(userViewModel: UserViewModel) {
    if (userViewModel.isLoggedIn) {
        userViewModel.refreshUser()
    }
}
