/*
 * Response body; choices is null when absent, since Gson leaves missing fields null.
 */
package com.example.openai_remote.network

data class ChatCompletionResponse(val choices: List<Choice>?)
