package com.solleren.app.ui.screens

import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.UnlockRecordsResponse

// First page, 20 records per page
private suspend fun fetchUnlockRecords(token: String): Result<UnlockRecordsResponse> =
    DownloadApiService.getUnlockRecords(1, 20, token)
