// Stand-in for the gateway server, outside code that cannot be had here: the four endpoints of
// api/GatewayApi.kt on okhttp's MockWebServer at 127.0.0.1, for the tests and the start.
package com.company.smsgateway.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Accepts only `Authorization: Bearer <token>`, hands each of [jobs] (phone to message) out once,
 * keeps every registration, heartbeat and report, and prints each request.
 */
class GatewayServer(private val token: String, jobs: List<Pair<String, String>>) {

    val devices = CopyOnWriteArrayList<JsonObject>()
    val heartbeats = CopyOnWriteArrayList<JsonObject>()
    /** Report bodies by job id. */
    val reports = ConcurrentHashMap<Long, JsonObject>()

    private val queue = jobs.mapIndexed { i, (phone, message) -> mapOf("job_id" to i + 1L, "phone" to phone, "message" to message) }
        .toMutableList()
    private val handedOut = mutableSetOf<Long>()
    private val server = MockWebServer().also {
        it.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = serve(request)
        }
        it.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** The base URL, without a trailing slash. */
    val url: String get() = server.url("/").toString().trimEnd('/')

    fun shutdown() = server.shutdown()

    @Synchronized
    private fun serve(request: RecordedRequest): MockResponse {
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val reply = if (request.getHeader("Authorization") != "Bearer $token") answer(401, "unauthorized")
        else when ("${request.method} ${request.requestUrl!!.encodedPath}") {
            "POST /api/v1/gateway/register" -> answer(200, "registered", mapOf("device_token" to token)).also { devices += body }
            "POST /api/v1/gateway/heartbeat" -> answer(200, "ok").also { heartbeats += body }
            "GET /api/v1/gateway/jobs" -> answer(200, null, queue.toList()).also {
                queue.forEach { handedOut += it["job_id"] as Long }
                queue.clear()
            }
            "POST /api/v1/gateway/report" -> body["job_id"]?.asLong.let { id ->
                if (id in handedOut) answer(200, "recorded").also { reports[id!!] = body } else answer(404, "unknown job")
            }
            else -> answer(404, "no such endpoint")
        }
        println("server: ${request.method} ${request.path} $text -> ${reply.status}")
        return reply
    }

    private fun answer(code: Int, message: String?, data: Any? = null) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(Gson().toJson(mapOf("success" to (code == 200), "message" to message, "data" to data)))
}
