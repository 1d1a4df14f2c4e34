/*
 * Retrofit POST to v1/chat/completions relative to the base URL, sending the given string as
 * Authorization and the request as a JSON body.
 */
package com.example.openai_remote.network

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface OpenAiApi {

    @POST("v1/chat/completions")
    suspend fun chatCompletion(
        @Header("Authorization") authToken: String,
        @Body request: ChatCompletionRequest
    ): ChatCompletionResponse
}
