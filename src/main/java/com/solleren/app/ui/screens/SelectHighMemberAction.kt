/*
 * Click handler that switches the shared member type to "high", preselects that type's shortest
 * package, and jumps the list back to its first item.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.VipPackageItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectHighMemberAction(
    private val scope: CoroutineScope,
    private val selectedMemberType: MutableState<String>,
    private val packages: MutableState<List<VipPackageItem>>,
    private val selectedPackageId: MutableState<Int?>,
    private val lazyListState: LazyListState
) : () -> Unit {
    override fun invoke() {
        selectedMemberType.value = "high"
        // sortedBy is stable, so packages with equal days keep list order; with no "high"
        // packages, the id becomes null.
        selectedPackageId.value = packages.value.filter { it.memberType == "high" }.sortedBy { it.days }.firstOrNull()?.id
        // scrollToItem suspends, so it runs in a coroutine launched on the given scope.
        scope.launch { lazyListState.scrollToItem(0) }
    }
}
