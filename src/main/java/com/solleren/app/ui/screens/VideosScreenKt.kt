package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Category
import com.solleren.app.data.model.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun getFlagState34(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFlagState37(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState38(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFlagState40(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState41(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFlagState43(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState44(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFlagState46(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState47(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getVideosState49(state: MutableState<List<Video>>): List<Video> = state.value

private fun getFlagState52(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState53(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIntState55(state: MutableIntState): Int = state.intValue

private fun getFlagState58(state: MutableState<Boolean>): Boolean = state.value

internal fun setFlagState59(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIntState61(state: MutableIntState): Int = state.intValue

private fun getStringState3(state: MutableState<String>): String = state.value

private fun getStringState6(state: MutableState<String>): String = state.value

internal fun getIntState11(state: MutableIntState): Int = state.intValue

internal fun getIntState14(state: MutableIntState): Int = state.intValue

private fun getCategoriesState17(state: MutableState<List<Category>>): List<Category> = state.value

private fun getFlagState20(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState21(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFlagState23(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState24(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getVideosState31(state: MutableState<List<Video>>): List<Video> = state.value

private fun getStringState65(state: MutableState<String>): String = state.value

private fun getStringState68(state: MutableState<String>): String = state.value

private fun getStringState71(state: MutableState<String>): String = state.value

internal fun loadFocusData(
    hotVideosCache: SnapshotStateMap<Int, List<Video>>,
    scope: CoroutineScope,
    freeVideosCache: SnapshotStateMap<Int, List<Video>>,
    busyCount: MutableIntState,
    selectedTab: MutableIntState,
    shouldRandomHot: MutableState<Boolean>,
    isLoadingHot: MutableState<Boolean>,
    manager: VideosManager,
    token: String,
    shouldRandomFree: MutableState<Boolean>,
    isLoadingFree: MutableState<Boolean>,
    isLoadingLatest: MutableState<Boolean>,
    latestVideos: MutableState<List<Video>>,
    forceRefresh: Boolean = false
) {
    // While busyCount is nonzero the call returns at once: nothing is fetched and no loading flag
    // changes.
    if (getIntState14(busyCount) != 0) return

    // Only tab 1 is fetched as VIP; every other tab index is not.
    val isVip = getIntState11(selectedTab) == 1

    // 处理 hot 数据
    val skipHotLoad = !forceRefresh && !getFlagState43(shouldRandomHot) &&
        hotVideosCache.containsKey(getIntState11(selectedTab))
    // The cached hot list is reused only if the current tab already has an entry and neither
    // forceRefresh nor shouldRandomHot asks for new data.
    if (!skipHotLoad) {
        setFlagState35(isLoadingHot, true)
        scope.launch {
            try {
                // 当 forceRefresh 为 true 或 shouldRandomHot 为 true 时，使用 refresh 参数
                val shouldRefresh = forceRefresh || getFlagState43(shouldRandomHot)
                val hotVideos = manager.getFocusData(token, isVip, "hot", shouldRefresh)
                hotVideosCache[getIntState11(selectedTab)] = hotVideos
                setFlagState35(isLoadingHot, false)

                // shouldRandomHot is cleared only after a successful fetch, so after a failure the
                // next call fetches again with refresh.
                setFlagState44(shouldRandomHot, false)
            } catch (e: Exception) {
                // On failure the cache is left as it was, so a tab with no entry fetches again on
                // the next call.
                setFlagState35(isLoadingHot, false)
            }
        }
    } else {
        setFlagState35(isLoadingHot, false)
    }

    // 处理 free 数据（不需要特殊处理，使用正常逻辑）
    val skipFreeLoad = !forceRefresh && !getFlagState46(shouldRandomFree) &&
        freeVideosCache.containsKey(getIntState11(selectedTab))
    if (!skipFreeLoad) {
        setFlagState38(isLoadingFree, true)
        scope.launch {
            try {
                // 当 forceRefresh 为 true 或 shouldRandomFree 为 true 时，使用 refresh 参数
                val shouldRefresh = forceRefresh || getFlagState46(shouldRandomFree)
                val freeVideos = manager.getFocusData(token, isVip, "free", shouldRefresh)
                freeVideosCache[getIntState11(selectedTab)] = freeVideos
                setFlagState38(isLoadingFree, false)

                // As with hot, shouldRandomFree stays set after a failed fetch, so the next call
                // refreshes again.
                setFlagState47(shouldRandomFree, false)
            } catch (e: Exception) {
                setFlagState38(isLoadingFree, false)
            }
        }
    } else {
        setFlagState38(isLoadingFree, false)
    }

    // 总是加载 latest 数据
    setFlagState41(isLoadingLatest, true)
    // Latest has no cache and is fetched on every call. Refresh is asked for only when
    // forceRefresh is set.
    scope.launch {
        try {
            val latest = manager.getFocusData(token, isVip, "latest", forceRefresh)
            setVideosState32(latestVideos, latest)
            setFlagState41(isLoadingLatest, false)
        } catch (e: Exception) {
            // On failure latestVideos keeps its previous list.
            setFlagState41(isLoadingLatest, false)
        }
    }
}

// 刷新 hot 数据（强制重新获取）
internal fun refreshHotVideos(
    scope: CoroutineScope,
    busyCount: MutableIntState,
    selectedTab: MutableIntState,
    isLoadingHot: MutableState<Boolean>,
    manager: VideosManager,
    token: String,
    hotVideosCache: SnapshotStateMap<Int, List<Video>>
) {
    // Uses the same busy guard as loadFocusData.
    if (getIntState14(busyCount) != 0) return

    val isVip = getIntState11(selectedTab) == 1

    setFlagState35(isLoadingHot, true)
    scope.launch {
        try {
            // Refresh is always requested and the tab's cache entry is overwritten.
            // shouldRandomHot is not read or cleared here.
            val hotVideos = manager.getFocusData(token, isVip, "hot", true)
            hotVideosCache[getIntState11(selectedTab)] = hotVideos
            setFlagState35(isLoadingHot, false)
        } catch (e: Exception) {
            setFlagState35(isLoadingHot, false)
        }
    }
}
