/*
 * Gives Application one Preferences DataStore, named theme_prefs, which ThemeViewModel reads and
 * writes.
 */
package com.solleren.app.viewmodel

import android.app.Application

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Application.dataStore: DataStore<Preferences> by preferencesDataStore(name = "theme_prefs")
