package com.solleren.app.update

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    @Test
    fun downloadReaches100AndHandsTheFileToTheInstaller() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val apk = ByteArray(200_000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/files/app.apk") { ex ->
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use { it.write(apk) }
        }
        server.start()
        val progress = mutableListOf<Int>()
        val done = CountDownLatch(1)
        try {
            UpdateManager.downloadWithProgress(
                app, "http://127.0.0.1:${server.address.port}/files/app.apk", "2.0",
                onProgress = { p, _ -> synchronized(progress) { progress += p } },
                onComplete = { done.countDown() },
                onError = { done.countDown() }
            )
            assertTrue(done.await(20, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
        assertEquals(100, synchronized(progress) { progress.last() })
        // the install hand-over follows onComplete on the download thread
        var intent: Intent? = null
        for (i in 0 until 50) {
            intent = shadowOf(app).nextStartedActivity ?: run { Thread.sleep(100); null }
            if (intent != null) break
        }
        intent!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        val file = File(File(app.filesDir, "update"), "Aixv_2.0.apk")
        assertTrue(intent.data.toString().endsWith("/update/Aixv_2.0.apk"))
        assertArrayEquals(apk, file.readBytes())
    }
}
