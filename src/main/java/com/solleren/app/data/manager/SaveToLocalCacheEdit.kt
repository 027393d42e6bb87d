/*
 * Writes both membership names and a save time into a preferences edit, the counterpart to the
 * three keys that clearCacheEdit removes.
 */
package com.solleren.app.data.manager

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveToLocalCacheEdit(preferences: MutablePreferences, vipName: String, svipName: String) {
    preferences[MembershipManager.VIP_NAME_KEY] = vipName
    preferences[MembershipManager.SVIP_NAME_KEY] = svipName
    // The save time is stored as a string of epoch milliseconds, for example "1700000000000".
    preferences[MembershipManager.CACHE_TIMESTAMP_KEY] = System.currentTimeMillis().toString()
}
