/*
 * Immutable snapshot of chat screen state, with defaults giving an empty conversation, blank
 * input, default server settings and no snackbar text.
 */
package com.example.openai_remote

import com.example.openai_remote.data.ChatMessage
import com.example.openai_remote.data.ServerSettings

data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val inputText: String = "",
    val serverSettings: ServerSettings = ServerSettings(),
    val isLoading: Boolean = false,
    val snackbarMessage: String? = null
)
