/*
 * One message in the API JSON; content may be null.
 */
package com.example.openai_remote.network

data class ApiMessage(val role: String, val content: String?)
