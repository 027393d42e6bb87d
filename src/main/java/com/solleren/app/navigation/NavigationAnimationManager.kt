/*
 * Builds the horizontal slide-plus-fade transitions used for screen changes, and every variant
 * lasts ANIMATION_DURATION milliseconds. Each of the four functions takes isForward and returns
 * one of two mirrored transitions, so callers pick the direction with the flag rather than with a
 * separate function. Each pop variant gives the opposite direction of its non-pop counterpart for
 * the same flag, so getPopEnterTransition(true) equals getEnterTransition(false) and
 * getPopExitTransition(true) equals getExitTransition(false).
 */
package com.solleren.app.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween

/**
 * 导航动画管理器
 * 为导航提供统一的动画效果
 */
object NavigationAnimationManager {
    
    // 动画持续时间（毫秒）
    private const val ANIMATION_DURATION = 300
    
    /**
     * 创建进入动画（向前导航）
     * - 新页面从右侧滑入
     */
    fun getEnterTransition(isForward: Boolean): EnterTransition {
        // The offset lambda receives the screen width in pixels. At a width of 1080, a forward
        // entry starts at x = 1080, fully past the right edge, and slides to 0 while fading in.
        return if (isForward) {
            slideInHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                initialOffsetX = { fullWidth -> fullWidth } // 从右侧进入
            ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
        } else {
            slideInHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                initialOffsetX = { fullWidth -> -fullWidth } // 从左侧进入
            ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
        }
    }
    
    /**
     * 创建退出动画（向前导航）
     * - 当前页面向左侧滑出
     */
    fun getExitTransition(isForward: Boolean): ExitTransition {
        // A forward exit targets -fullWidth, so it moves leftward in step with the forward entry
        // from the right, and both screens travel the same way.
        return if (isForward) {
            slideOutHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                targetOffsetX = { fullWidth -> -fullWidth } // 向左侧退出
            ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
        } else {
            slideOutHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                targetOffsetX = { fullWidth -> fullWidth } // 向右侧退出
            ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
        }
    }
    
    /**
     * 创建进入动画（返回导航）
     * - 上一页面从左侧滑入
     */
    fun getPopEnterTransition(isForward: Boolean): EnterTransition {
        // The branches are swapped relative to getEnterTransition, so a true flag here enters from
        // the left.
        return if (isForward) {
            slideInHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                initialOffsetX = { fullWidth -> -fullWidth } // 从左侧进入
            ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
        } else {
            slideInHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                initialOffsetX = { fullWidth -> fullWidth } // 从右侧进入
            ) + fadeIn(animationSpec = tween(ANIMATION_DURATION))
        }
    }
    
    /**
     * 创建退出动画（返回导航）
     * - 当前页面向右侧滑出
     */
    fun getPopExitTransition(isForward: Boolean): ExitTransition {
        return if (isForward) {
            slideOutHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                targetOffsetX = { fullWidth -> fullWidth } // 向右侧退出
            ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
        } else {
            slideOutHorizontally(
                animationSpec = tween(ANIMATION_DURATION),
                targetOffsetX = { fullWidth -> -fullWidth } // 向左侧退出
            ) + fadeOut(animationSpec = tween(ANIMATION_DURATION))
        }
    }
    
}
