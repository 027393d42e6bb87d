/*
 * Wraps the copy-link section of the promotion share list in a full-width card with 12dp corners
 * on the shared surface color, passing the same data and context to PromoteShareCopyItemContent
 * for the inner layout.
 */
package com.solleren.app.ui.mine

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.PromoteShareInfoResponse

@Composable
internal fun LazyItemScope.PromoteShareCopyItem(
    data: PromoteShareInfoResponse,
    context: Context,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = MineColors.Surface,
            ),
    ) {
        PromoteShareCopyItemContent(data, context)
    }
}
