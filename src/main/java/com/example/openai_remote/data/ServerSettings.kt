/*
 * Server connection values kept as plain strings, each empty by default.
 */
package com.example.openai_remote.data

data class ServerSettings(val host: String = "", val port: String = "", val authToken: String = "")
