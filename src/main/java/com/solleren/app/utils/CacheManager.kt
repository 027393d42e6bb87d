/*
 * Measures and clears the app's internal and external cache directories. getCacheSize adds up file
 * lengths recursively through getFolderSize and formats the total with formatFileSize. clearCache
 * walks the same two roots with deleteDir. A root that is null adds nothing and cannot make
 * clearing fail.
 */
package com.solleren.app.utils

import android.content.Context

import java.io.File
import kotlin.math.log10
import kotlin.math.pow

/**
 * 缓存管理工具类
 */
object CacheManager {

    /**
     * 获取格式化后的缓存大小
     */
    fun getCacheSize(context: Context): String {
        val cacheSize = calculateCacheSize(context)
        return formatFileSize(cacheSize)
    }

    /**
     * 计算缓存总大小
     */
    private fun calculateCacheSize(context: Context): Long {
        var size = 0L

        // 内部缓存
        context.cacheDir?.let { cacheDir ->
            size += getFolderSize(cacheDir)
        }

        // 外部缓存（如果可用）
        context.externalCacheDir?.let { externalCacheDir ->
            size += getFolderSize(externalCacheDir)
        }

        return size
    }

    /**
     * 递归计算文件夹大小
     */
    private fun getFolderSize(folder: File): Long {
        var size = 0L
        try {
            // listFiles returns null for a folder that cannot be read, so that folder adds 0. If
            // an exception is thrown, the bytes summed so far are still returned.
            folder.listFiles()?.forEach { file ->
                size += if (file.isDirectory) {
                    getFolderSize(file)
                } else {
                    file.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 格式化文件大小
     */
    private fun formatFileSize(size: Long): String {
        // Zero must return early, because log10(0) is negative infinity.
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Picks the power of 1024 for the unit. For 1536 bytes, log10(1536)/log10(1024) is about
        // 1.06, which truncates to 1, so 1536/1024 gives "1.50 KB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        val formattedSize = size / 1024.0.pow(digitGroups.toDouble())
        return String.format("%.2f %s", formattedSize, units[digitGroups])
    }

    /**
     * 清除所有缓存
     */
    fun clearCache(context: Context): Boolean {
        // For the external root, deleteDir is called before reading success, so it still runs
        // after the internal delete fails. The result is false if either delete fails.
        var success = true

        // 清除内部缓存
        context.cacheDir?.let { cacheDir ->
            success = success && deleteDir(cacheDir)
        }

        // 清除外部缓存
        context.externalCacheDir?.let { externalCacheDir ->
            success = deleteDir(externalCacheDir) && success
        }

        return success
    }

    /**
     * 递归删除文件夹
     */
    private fun deleteDir(dir: File): Boolean {
        return try {
            if (dir.isDirectory) {
                val children = dir.list()
                var allDeleted = true
                children?.forEach { child ->
                    val success = deleteDir(File(dir, child))
                    if (!success) {
                        // Goes on past a child that cannot be deleted, so its siblings are still
                        // removed.
                        allDeleted = false
                    }
                }
                if (!allDeleted) return false
            }
            // This also removes each cache root directory itself once it has been emptied.
            dir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
