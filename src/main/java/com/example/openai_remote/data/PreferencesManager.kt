/*
 * Stores host, port and auth token as strings in a private SharedPreferences file and reads them
 * back into a ServerSettings; a missing key reads as an empty string.
 */
package com.example.openai_remote.data

import android.content.Context

class PreferencesManager(context: Context) {

    private val prefs = context.getSharedPreferences("server_settings", Context.MODE_PRIVATE)

    fun getServerSettings() = ServerSettings(
        host = prefs.getString("host", "").orEmpty(),
        port = prefs.getString("port", "").orEmpty(),
        authToken = prefs.getString("auth_token", "").orEmpty()
    )

    fun saveServerSettings(settings: ServerSettings) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        prefs.edit()
            .putString("host", settings.host)
            .putString("port", settings.port)
            .putString("auth_token", settings.authToken)
            .apply()
    }
}
