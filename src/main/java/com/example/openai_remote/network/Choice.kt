/*
 * One completion choice; message is null when missing from the JSON.
 */
package com.example.openai_remote.network

data class Choice(val message: ApiMessage?)
