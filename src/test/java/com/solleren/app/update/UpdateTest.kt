/*
 * Checks the splash screen's update gate against st.appVersion. With no newer version, or a newer
 * code with an empty name, launch goes on to MainActivity. A newer version downloads the package
 * into filesDir, shows 下载完成 with a full progress bar, and starts an ACTION_VIEW intent for the
 * file. A forced update whose download fails keeps the splash open. v reads st.appVersion on every
 * access, saved takes its three fields when the test instance is built, and @After writes them
 * back.
 */
package com.solleren.app.update

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.solleren.app.*
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update gate of the splash, against the stub's version and package. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    private val v get() = st.appVersion
    private val saved = Triple(v.versionCode, v.versionName, v.forceUpdate)
    @Before fun clean() = reset()
    @After fun restore() { closeAll(); v.versionCode = saved.first; v.versionName = saved.second; v.forceUpdate = saved.third }

    /**
     * Lists a view and all its descendants depth-first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Joins the text of every TextView on the splash, so a status can be found anywhere in the
     * layout.
     */
    private fun splashText(splash: Activity) = views(splash.window.decorView).filterIsInstance<TextView>().joinToString(" ") { it.text }
    /**
     * Starts the package's launcher activity, whatever its class, from the package manager's
     * launch intent.
     */
    private fun launchSplash() = launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).activity()

    @Test fun noNewerVersionGoesOnToMain() {
        assertEquals(MainActivity::class.java.name, startFromLauncher().second.component?.className)
    }

    @Test fun optionalUpdateWithoutVersionNameGoesOnToMain() {
        v.versionCode = 13; v.versionName = ""
        assertEquals(MainActivity::class.java.name, startFromLauncher().second.component?.className)
    }

    @Test fun newerVersionDownloadsTo100AndHandsTheFileToTheInstaller() {
        v.versionCode = 13; v.versionName = "2.0"
        val splash = launchSplash()
        var install: Intent? = null
        // Polls for up to 30000 ms until the app's next started activity is an ACTION_VIEW; each
        // poll takes one intent off the queue.
        waitFor(30_000) { install = shadowOf(app).nextStartedActivity?.also { println("started: $it") }; install?.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        // The file is named after versionName, so 2.0 gives update/Aixv_2.0.apk, and it must not
        // be empty.
        assertTrue(install!!.data.toString().endsWith("/update/Aixv_2.0.apk"))
        assertTrue(File(app.filesDir, "update/Aixv_2.0.apk").length() > 0)
        waitFor { splashText(splash).contains("下载完成") }
        assertEquals(100, views(splash.window.decorView).filterIsInstance<ProgressBar>().single().progress)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test fun failedDownloadOfForcedUpdateStaysOnSplash() {
        v.versionCode = 13; v.versionName = "2.0/missing"; v.forceUpdate = true   // a package the server lacks
        val splash = launchSplash()
        waitFor(30_000) { splashText(splash).contains("下载失败") }
        // Runs five seconds of main-looper time so any delayed move on from the splash would have
        // happened before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }
}
