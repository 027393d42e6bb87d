/*
 * Lets Room store DownloadStatus as its constant name and read that text back into the enum.
 */
package com.solleren.app.data.local

import androidx.room.TypeConverter
import com.solleren.app.data.model.DownloadStatus

/**
 * Room 类型转换器
 */
class DownloadConverters {
    
    @TypeConverter
    fun fromDownloadStatus(status: DownloadStatus): String {
        return status.name
    }
    
    @TypeConverter
    fun toDownloadStatus(value: String): DownloadStatus {
        // Throws IllegalArgumentException when the stored text matches no constant name.
        return DownloadStatus.valueOf(value)
    }
}
