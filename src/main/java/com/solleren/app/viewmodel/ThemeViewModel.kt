/*
 * Keeps the current ThemeMode as Compose state and saves it under theme_mode in the theme_prefs
 * DataStore. The stored value loads asynchronously at creation, so themeMode reads SYSTEM until
 * then. setTheme saves the mode and applies it at once. saveThemePending saves now but applies
 * only when applyPendingTheme is called.
 */
package com.solleren.app.viewmodel

import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 主题ViewModel
 */
class ThemeViewModel(application: Application) : AndroidViewModel(application) {
    private val dataStore = application.dataStore

    private val THEME_KEY = stringPreferencesKey("theme_mode")

    var themeMode by mutableStateOf(ThemeMode.SYSTEM)
        private set

    // 预览模式（用户在设置中选择但未确认的主题）
    var pendingTheme: ThemeMode? = null
        /**
         * This is a plain field, not snapshot state, so changing it does not trigger recomposition
         * on its own.
         */
        private set

    init {
        // 加载保存的主题设置
        loadTheme()
    }

    private fun loadTheme() {
        viewModelScope.launch {
            val prefs = dataStore.data.first()
            val themeName = prefs[THEME_KEY] ?: ThemeMode.SYSTEM.name
            // The stored name must match a ThemeMode constant exactly, or valueOf throws
            // IllegalArgumentException.
            themeMode = ThemeMode.valueOf(themeName)
        }
    }

    /**
     * 立即设置主题并保存
     */
    fun setTheme(mode: ThemeMode) {
        viewModelScope.launch {
            dataStore.edit { prefs ->
                prefs[THEME_KEY] = mode.name
            }
            // The state changes only after the write has finished.
            themeMode = mode
            pendingTheme = null
        }
    }

    /**
     * 保存主题设置
     * 只保存，不立即应用
     */
    fun saveThemePending(mode: ThemeMode) {
        // The mode is written now, so a restart loads it even if applyPendingTheme never runs.
        pendingTheme = mode
        // 立即保存到DataStore
        viewModelScope.launch {
            dataStore.edit { prefs ->
                prefs[THEME_KEY] = mode.name
            }
        }
    }

    /**
     * 应用待生效的主题
     */
    fun applyPendingTheme() {
        pendingTheme?.let { mode ->
            themeMode = mode
            pendingTheme = null
        }
    }
}
