/*
 * Sender of a chat message: user or assistant.
 */
package com.example.openai_remote.data

enum class MessageRole { USER, ASSISTANT }
