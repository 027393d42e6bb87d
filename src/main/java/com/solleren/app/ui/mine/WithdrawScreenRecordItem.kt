package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.solleren.app.data.WithdrawalRecord

/** Renders the withdrawal record at the given list index. */
class WithdrawScreenRecordItem(
    private val items: List<WithdrawalRecord>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException instead of drawing a card.
        WithdrawalRecordCard(items[index])
    }
}
