/*
 * Checks when the app's shared HTTP client signs the user out. loggedInAfter stores a user and a
 * token, and has a local server answer one profile request with a chosen status and body. It sends
 * that request through RetrofitClient.okHttpClient, then reads the login state back from
 * UserRepository.
 */
package com.solleren.app.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.solleren.app.data.User
import com.solleren.app.repository.UserRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForceLogoutTest {
    @Test
    fun a401ResponseLogsTheUserOut() {
        // A 401 must drop the user even though the body carries no forceLogout field.
        assertFalse(loggedInAfter(401, """{"success":false,"message":"unauthorized"}"""))
    }

    @Test
    fun aFalseFlagBesideAnotherTrueFieldKeepsTheUser() {
        // forceLogout is false while another field is true, so the user must stay signed in.
        assertTrue(loggedInAfter(200, """{"success":true,"forceLogout":false,"isVip":true}"""))
    }

    /** Signs a user in, has the app's client fetch the profile answered with [code] and [body], and tells whether the user is still signed in. */
    private fun loggedInAfter(code: Int, body: String): Boolean {
        val context: Context = ApplicationProvider.getApplicationContext()
        val repo = UserRepository(context)
        runBlocking {
            repo.saveUser(User(id = 7, username = "u", email = null, memberLevel = 0, memberGroupName = null, memberExpiresAt = null))
            repo.saveToken("tok")
            assertTrue(repo.isLoggedIn().first())
        }
        // Port 0 lets the system pick a free port, which is read back below from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/auth/profile") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            RetrofitClient.init(context)
            // Clearing the client's handled flag before every request keeps each test from
            // depending on which test ran first.
            RetrofitClient.resetForceLogoutHandled()
            val url = "http://127.0.0.1:${server.address.port}/api/auth/profile?userId=7"
            RetrofitClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                assertEquals(code, it.code)
            }
        } finally {
            // Stopped in finally with no delay, even when the status assertion fails.
            server.stop(0)
        }
        return runBlocking {
            val loggedIn = repo.isLoggedIn().first()
            // The token must follow the login state: it is still tok while signed in and null once
            // logged out.
            assertEquals(if (loggedIn) "tok" else null, repo.getAuthToken().first())
            loggedIn
        }
    }
}
