/*
 * Keeps the access token and the device id in private SharedPreferences named autopilot_session,
 * so both survive app restarts.
 */
package com.evrezo.ai.data

import android.content.Context
import android.content.SharedPreferences

class SessionStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("autopilot_session", Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        // apply() writes to disk in the background, but the new value can be read back at once
        // from memory.
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun saveDeviceId(deviceId: String) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    val token: String? get() = prefs.getString(KEY_TOKEN, null)

    val deviceId: String? get() = prefs.getString(KEY_DEVICE_ID, null)

    /**
     * Removes every key in this preferences file, so both the token and the device id are cleared.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val KEY_TOKEN = "access_token"
        private const val KEY_DEVICE_ID = "device_id"
    }
}
