/*
 * Renders one post card of the community list by index. The card's click action comes from
 * buildOpenPostAction, built from the login state and the shared pending-post and auth-dialog
 * holders.
 */
package com.solleren.app.ui.community

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.CommunityPostItem

class CommunityItemContent(
    private val items: List<CommunityPostItem>,
    private val context: Context,
    private val isLoggedIn: State<Boolean>,
    private val pendingPostId: MutableState<Int?>,
    private val showAuthDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index falls outside items, so items must be the list the item count came from.
        val item = items[index]
        CommunityPostCard(
            item,
            buildOpenPostAction(
                item,
                context,
                isLoggedIn,
                pendingPostId,
                showAuthDialog
            )
        )
    }
}
