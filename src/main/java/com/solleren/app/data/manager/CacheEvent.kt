/*
 * Lists the events that can trigger a cache refresh. Singleton objects signal a change that
 * carries no data, while the data classes carry the affected video id and, for additions, its
 * title.
 */
package com.solleren.app.data.manager

/**
 * 缓存事件密封类 - 定义所有可能触发缓存刷新的事件
 */
sealed class CacheEvent {
    // 视频操作事件
    object VideoFavorited : CacheEvent()
    object VideoUnfavorited : CacheEvent()
    object VideoWatched : CacheEvent()
    object NewVideoPublished : CacheEvent()
    
    // 数据变更事件
    data class FavoriteAdded(val videoId: Int, val title: String) : CacheEvent()
    data class FavoriteRemoved(val videoId: Int) : CacheEvent()
    data class PlayRecordAdded(val videoId: Int, val title: String) : CacheEvent()
    
    // 手动刷新事件
    object ForceRefreshVideos : CacheEvent()
    object ForceRefreshCloud : CacheEvent()
}
