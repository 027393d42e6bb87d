/*
 * Loads the check-in status. Invoking it launches a coroutine that raises isLoading, clears
 * errorMessage and fetches the status with the token. It then stores either the status or the
 * error's message.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.CheckinService
import com.solleren.app.data.api.CheckinStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 加载签到状态
 */
private class CheckinStatusLauncher(
    private val coroutineScope: CoroutineScope,
    private val token: String,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val checkinStatus: MutableState<CheckinStatus?>,
) : Function0<Unit> {
    override fun invoke() {
        coroutineScope.launch {
            isLoading.value = true
            // Clearing first keeps an old error from showing beside fresh data.
            errorMessage.value = null

            val result = CheckinService.getCheckinStatus(token)

            result.onSuccess { status ->
                checkinStatus.value = status
            }.onFailure { error ->
                errorMessage.value = error.message
            }

            // Reached after either outcome, so the loading flag drops whether the fetch succeeded
            // or failed.
            isLoading.value = false
        }
    }
}
