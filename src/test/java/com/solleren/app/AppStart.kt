package com.solleren.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "Start the app"): the stub backend, then the app as Android starts it from
 * the manifest's launcher; the splash hands over to MainActivity, whose texts are printed and whose
 * screen is drawn to target/app-start.png. No login, nothing bought: the app as a new visitor sees it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        server()
        reset(announcementShown = false)
        val (_, main) = startFromLauncher()
        val scenario = ActivityScenario.launch<MainActivity>(main)
        compose.waitText(st.videos.first { it.area == "low_member" }.title, 30_000)
        compose.waitForIdle()
        println("---- texts on the screen ----")
        compose.texts().forEach(::println)
        println("---- screenshot: " + screenshot(scenario.activity(), File("target/app-start.png")))
    }
}
