package com.solleren.app.ui.common

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 优惠券弹窗事件总线
 *
 * 用于在用户完成某些操作后触发优惠券弹窗检查。
 *
 * 使用方式：
 * - 任何需要触发优惠券弹窗检查的地方调用 CouponPopupBus.emit("trigger_name")
 * - CouponPopupManager 会监听这些事件并执行检查
 */
object CouponPopupBus {
    /**
     * With no replay, events sent while nothing collects are lost; beyond 32 buffered, more are
     * dropped.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 32)

    internal fun eventsFlow(): MutableSharedFlow<String> = _events

    /**
     * 发送一个事件，触发优惠券弹窗检查
     * @param event 事件名称
     */
    fun emit(event: String) {
        _events.tryEmit(event)
    }
}
