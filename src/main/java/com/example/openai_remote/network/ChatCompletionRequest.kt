/*
 * Request body carrying the conversation as API messages.
 */
package com.example.openai_remote.network

data class ChatCompletionRequest(val messages: List<ApiMessage>)
