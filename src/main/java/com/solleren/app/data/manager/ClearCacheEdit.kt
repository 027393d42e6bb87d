/*
 * Removes the cached VIP name, SVIP name and cache timestamp from a preferences edit, leaving
 * other keys untouched.
 */
package com.solleren.app.data.manager

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearCacheEdit(preferences: MutablePreferences) {
    preferences.remove(MembershipManager.VIP_NAME_KEY)
    preferences.remove(MembershipManager.SVIP_NAME_KEY)
    // The timestamp is cleared along with the names so no save time outlives the data it dated.
    preferences.remove(MembershipManager.CACHE_TIMESTAMP_KEY)
}
