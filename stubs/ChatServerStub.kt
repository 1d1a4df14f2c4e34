// Stand-in OpenAI-compatible chat server for the tests: it answers the last user message reversed.
package com.example.openai_remote.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ChatServerStub(token: String) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val port get() = server.address.port

    init {
        server.createContext("/v1/chat/completions") { exchange ->
            if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
                exchange.sendResponseHeaders(401, -1)
            } else {
                val messages = Gson().fromJson(exchange.requestBody.reader(), JsonObject::class.java)["messages"].asJsonArray
                val reply = messages.map { it.asJsonObject }.last { it["role"].asString == "user" }["content"].asString.reversed()
                // The reply message has only content and no role, unlike OpenAI responses, whose
                // messages include role "assistant".
                val body = Gson().toJson(mapOf("choices" to listOf(mapOf("message" to mapOf("content" to reply)))))
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.writer().use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
    }

    fun close() = server.stop(0)
}
