/*
 * Builds an OpenAiApi for a base URL plus a trailing slash, which Retrofit requires, decoding JSON
 * with Gson.
 */
package com.example.openai_remote.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {

    fun create(baseUrl: String): OpenAiApi = Retrofit.Builder()
        .baseUrl("$baseUrl/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OpenAiApi::class.java)
}
