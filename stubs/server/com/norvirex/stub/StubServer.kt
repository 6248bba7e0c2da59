// Stand-in for the app's server, which can't be had here: a small HTTP server on loopback (the
// JDK's HttpServer). It answers each API path with the data that a test, or a file in
// stubs/server/data (<path>.json), put there, in the envelope that BaseResponse reads; for a path
// with nothing it answers 404 with the error envelope that ErrorResponse reads. It keeps every
// request so that a test can check what the app sent.
package com.norvirex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

object StubServer {
    /** One request as the app sent it: query and form fields decoded, the body as text. */
    data class Request(val method: String, val path: String, val query: Map<String, String>,
                       val headers: Map<String, String>, val body: String) {
        /** A query or form field. */
        fun param(name: String): String? = query[name] ?: decodeFields(body)[name]
    }

    private class Answer(val status: Int, val json: String)

    private const val DATA_DIR = "stubs/server/data"
    private val answers = ConcurrentHashMap<String, Answer>()
    val requests = CopyOnWriteArrayList<Request>()
    private val held = ConcurrentHashMap<String, CountDownLatch>()
    private var server: HttpServer? = null

    /** Starts the server once and points the app's setting `norvirex.api.url` at it. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val created = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            created.createContext("/api/") { handle(it) }
            created.start()
            server = created
            loadDataFiles()
        }
        val url = "http://127.0.0.1:${server!!.address.port}/api/"
        System.setProperty("norvirex.api.url", url)
        return url
    }

    /** Forgets the requests and every answer but those of the data files. */
    fun reset() {
        held.keys.forEach(::release)
        answers.clear()
        requests.clear()
        loadDataFiles()
    }

    /** Answers [path] with [data] (JSON), and [page] (JSON) where the app pages. */
    fun answer(path: String, data: String, page: String? = null) {
        val pagePart = if (page == null) "" else ""","page":$page"""
        answers[path] = Answer(200, """{"status":true,"data":$data$pagePart}""")
    }

    /** Answers [path] with the server's error envelope. */
    fun answerError(path: String, code: Int, message: String) {
        answers[path] = Answer(200, errorJson(code, message))
    }

    /** Holds the answers to [path] back, as a slow server would, until [release]. */
    fun hold(path: String) {
        held[path] = CountDownLatch(1)
    }

    /** Sends the answers held back for [path]. */
    fun release(path: String) {
        held.remove(path)?.countDown()
    }

    /** The requests sent to [path], oldest first. */
    fun requestsTo(path: String): List<Request> = requests.filter { it.path == path }

    private fun loadDataFiles() {
        File(DATA_DIR).listFiles { f -> f.name.endsWith(".json") }?.forEach {
            answer(it.name.removeSuffix(".json"), it.readText())
        }
    }

    private fun errorJson(code: Int, message: String) =
        """{"status":false,"code":$code,"message":"${message.replace("\"", "\\\"")}"}"""

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/api/")
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add(Request(exchange.requestMethod, path, decodeFields(exchange.requestURI.rawQuery), headers, body))
        held[path]?.await()
        val answer = answers[path] ?: Answer(404, errorJson(404, "No data for $path"))
        val bytes = answer.json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decodeFields(text: String?): Map<String, String> {
        if (text.isNullOrEmpty() || text.trimStart().startsWith("{") || text.contains("\n")) return emptyMap()
        return text.split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }
}
