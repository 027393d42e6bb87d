/*
 * Gives every Context access to one shared Preferences DataStore, named user_prefs.
 */
package com.solleren.app.viewmodel

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")
