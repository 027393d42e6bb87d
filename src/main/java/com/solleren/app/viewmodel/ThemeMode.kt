package com.solleren.app.viewmodel

/**
 * 主题模式
 */
enum class ThemeMode {
    LIGHT,      // 浅色模式
    DARK,       // 暗黑模式
    /**
     * Used as the default when no theme is stored.
     */
    SYSTEM      // 跟随系统
}
