/*
 * Turns the shared record list into lazy list content: one clickable rounded card per unlock
 * record, then a loading footer while more records are loading, then an end-of-list footer.
 * Because the class is itself a function over LazyListScope, it can be passed wherever a lazy
 * list's content lambda is expected.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.VideoUnlockRecordItem

/** 已解锁列表：卡片 + 底部分页/尾页 */
internal class UnlockRecordsLazyContent(
    private val recordsState: MutableState<List<VideoUnlockRecordItem>>,
    private val context: Context,
    private val isLoadingMore: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Reads the list once so that the item count and each index lookup use the same list.
        val list = recordsState.value
        scope.items(count = list.size) { index ->
            val item = list[index]
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { unlockRecordClick(context, item) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MineColors.Surface),
            ) { unlockRecordContent(item) }
        }
        if (isLoadingMore.value) {
            scope.item { loadingMoreFooter() }
        }
        // Added unconditionally, so it appears even when the list is empty or more records are
        // loading.
        scope.item { endOfListFooter() }
    }
}
