/*
 * Each function writes one value into the given Compose state holder. This lets a caller pass a
 * plain function in place of the state's setter, and readers of that state recompose when the
 * value changes.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// MainNavigation's event handlers write its state through these.

internal fun setSearchArea(state: MutableState<String>, value: String) { state.value = value }
internal fun setShowSearchScreen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * MutableIntState is written through intValue, which keeps the Int unboxed.
 */
internal fun setSelectedIndex(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setSelectedVideoId(state: MutableState<Int?>, value: Int?) { state.value = value }
internal fun setShowVideoDetailScreen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setVideosCurrentPage(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setVideosSelectedCategoryId(state: MutableIntState, value: Int) { state.intValue = value }
internal fun setVideosSelectedTab(state: MutableIntState, value: Int) { state.intValue = value }
