package com.solleren.app.ui

import androidx.test.core.app.ApplicationProvider
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.Shadows.shadowOf
import com.solleren.app.data.LoginRequest
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import kotlinx.coroutines.runBlocking

/** Signs in against the stub as the app does (user and token saved), or signs out when username is null. */
fun signIn(username: String?, password: String = "") = runBlocking {
    val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    // The emulated device is online.
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    })
    RetrofitClient.init(context)
    val repo = UserRepository(context)
    repo.clearUser()
    RetrofitClient.clearAuthTokenCache()
    if (username != null) {
        val r = RetrofitClient.apiService.login(LoginRequest(username, password, null))
        repo.saveUser(r.user!!)
        repo.saveToken(r.token)
        RetrofitClient.updateBearerToken(r.token)
    }
}
