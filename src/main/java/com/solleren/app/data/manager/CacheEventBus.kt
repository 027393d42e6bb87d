package com.solleren.app.data.manager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object CacheEventBus {
    /**
     * No replay and no buffer, so subscribers never see events sent before they subscribed.
     */
    private val _events = MutableSharedFlow<CacheEvent>()
    val events: SharedFlow<CacheEvent> = _events.asSharedFlow()
    
    suspend fun emit(event: CacheEvent) {
        // Suspends until every current subscriber has taken the event.
        _events.emit(event)
    }
    
    fun tryEmit(event: CacheEvent) {
        // The Boolean result is discarded, so an event that cannot be handed over at once is lost
        // without notice.
        _events.tryEmit(event)
    }
}
