/*
 * Immutable chat line: sender, text, and whether it is still loading.
 */
package com.example.openai_remote.data

data class ChatMessage(val role: MessageRole, val text: String, val isLoading: Boolean = false)
