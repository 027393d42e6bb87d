/*
 * Runs under Robolectric with a plain Application: writes a nested and a top-level file into the
 * app cache, checks that CacheManager reports their combined size, then checks that clearing
 * succeeds and the size reads zero.
 */
package com.solleren.app.utils

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun sizeCountsNestedFilesAndClearEmptiesTheCache() {
        // Empties both cache directories first, so the only cached bytes are the ones written
        // below.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        File(context.cacheDir, "a/b").mkdirs()
        File(context.cacheDir, "a/b/part.bin").writeBytes(ByteArray(1024))
        File(context.cacheDir, "top.bin").writeBytes(ByteArray(512))
        // 1024 + 512 = 1536 bytes, which is 1.5 KB; String.format builds the expected text so its
        // decimal separator follows the same default locale.
        assertEquals(String.format("%.2f %s", 1.5, "KB"), CacheManager.getCacheSize(context))

        assertTrue(CacheManager.clearCache(context))
        assertEquals("0 B", CacheManager.getCacheSize(context))
    }
}
