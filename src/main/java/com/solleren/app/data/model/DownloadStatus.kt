/*
 * Lists the lifecycle states that a download task can be in.
 */
package com.solleren.app.data.model

/**
 * 下载状态枚举
 */
enum class DownloadStatus {
    PENDING, DOWNLOADING, PAUSED, COMPLETED, FAILED, CANCELLED
}
