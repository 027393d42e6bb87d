/*
 * Turns a bottom bar tap into an action: the "mine" route asks for login when signed out, and
 * every other route navigates directly.
 */
package com.solleren.app

internal class BottomNavBarItemClick(
    private val item: NavigationItem,
    private val isLoggedIn: Boolean,
    private val onRequireLogin: () -> Unit,
    private val onNavigateToRoute: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // isLoggedIn is fixed when this object is built, so it must be rebuilt when the login
        // state changes.
        if (item.route == "mine" && !isLoggedIn) {
            onRequireLogin()
        } else {
            onNavigateToRoute(item.route)
        }
    }
}
