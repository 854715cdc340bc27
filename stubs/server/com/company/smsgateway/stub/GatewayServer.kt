// Stand-in for the gateway server, which is outside code that cannot be had here: the four endpoints
// of api/GatewayApi.kt on okhttp's MockWebServer at 127.0.0.1, for the tests and the start.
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
 * Accepts only `Authorization: Bearer <token>`, hands each job of [jobs] (phone to message) out
 * once, and keeps every registration, heartbeat and report it receives. Prints each request.
 */
class GatewayServer(private val token: String, jobs: List<Pair<String, String>>) {

    val devices = CopyOnWriteArrayList<JsonObject>()
    val heartbeats = CopyOnWriteArrayList<JsonObject>()
    /** Report bodies by job id. */
    val reports = ConcurrentHashMap<Long, JsonObject>()

    private val queue = ArrayDeque(jobs.mapIndexed { i, (phone, message) -> Triple(i + 1L, phone, message) })
    private val handedOut = mutableSetOf<Long>()
    private val server = MockWebServer().also {
        it.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = serve(request)
        }
        it.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** The base URL, without a trailing slash. */
    val url: String get() = server.url("/").toString().trimEnd('/')

    @Synchronized
    private fun serve(request: RecordedRequest): MockResponse {
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val path = request.requestUrl!!.encodedPath
        val reply = when {
            request.getHeader("Authorization") != "Bearer $token" -> answer(401, false, "unauthorized")
            path == "/api/v1/gateway/register" && request.method == "POST" -> {
                devices += body
                answer(200, true, "registered", mapOf("device_token" to token))
            }
            path == "/api/v1/gateway/heartbeat" && request.method == "POST" -> {
                heartbeats += body
                answer(200, true, "ok")
            }
            path == "/api/v1/gateway/jobs" && request.method == "GET" -> {
                val jobs = generateSequence { queue.removeFirstOrNull() }.toList()
                handedOut += jobs.map { it.first }
                answer(200, true, null, jobs.map { (id, phone, message) -> mapOf("job_id" to id, "phone" to phone, "message" to message) })
            }
            path == "/api/v1/gateway/report" && request.method == "POST" -> {
                val id = body.get("job_id")?.asLong
                if (id in handedOut) {
                    reports[id!!] = body
                    answer(200, true, "recorded")
                } else {
                    answer(404, false, "unknown job")
                }
            }
            else -> answer(404, false, "no such endpoint")
        }
        println("server: ${request.method} $path $text -> ${reply.status}")
        return reply
    }

    fun shutdown() = server.shutdown()

    private fun answer(code: Int, success: Boolean, message: String?, data: Any? = null) =
        MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json")
            .setBody(Gson().toJson(mapOf("success" to success, "message" to message, "data" to data)))
}
