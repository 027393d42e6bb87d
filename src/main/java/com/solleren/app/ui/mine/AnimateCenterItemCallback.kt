package com.solleren.app.ui.mine

/**
 * Its invoke ignores the Long argument and does nothing.
 */
private object AnimateCenterItemCallback : (Long) -> Unit {
    override fun invoke(p1: Long) {
        // 空实现
    }
}
