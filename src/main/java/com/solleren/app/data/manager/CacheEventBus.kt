package com.solleren.app.data.manager

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object CacheEventBus {
    /**
     * No replay, so subscribers never see events sent before they subscribed.
     */
    private val _events = MutableSharedFlow<CacheEvent>(extraBufferCapacity = Channel.UNLIMITED)
    val events: SharedFlow<CacheEvent> = _events.asSharedFlow()
    
    suspend fun emit(event: CacheEvent) {
        // Buffers the event for every current subscriber.
        _events.emit(event)
    }
    
    fun tryEmit(event: CacheEvent) {
        // The buffer is unbounded, so the Boolean result is always true and is discarded.
        _events.tryEmit(event)
    }
}
