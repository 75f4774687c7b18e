/*
 * Stands in for the app's backend, the micro-service whose address XHMicroServer hands out: a plain
 * JDK HTTP server on 127.0.0.1 that answers the relative /api/... paths the app calls with the
 * {code, msg, data} envelope its beans read, keeping in memory (Store) what the app writes.
 * The endpoints live in one file per area (see Areas.kt), each registered through Router.
 */
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Gson used for every body read and written by the server. */
val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** A business failure: answered with HTTP 200 and the envelope {code, msg}, as the app expects. */
class ApiException(val code: Int, override val message: String) : RuntimeException(message)

fun fail(code: Int, msg: String): Nothing = throw ApiException(code, msg)

/**
 * One request. [param] looks a name up in the query string, then in the JSON object body, then in
 * a form-encoded body, so a handler reads a field the same way whichever of them the client used.
 * [bytes] is the body as sent; [host] the Host header (address:port the client used).
 */
class Request(
    val method: String,
    val path: String,
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    val rawBody: String,
    val bytes: ByteArray = rawBody.toByteArray(),
    val host: String = ""
) {
    /** The body parsed as JSON, or null when it is empty or not JSON. */
    val json: JsonElement? by lazy {
        val text = rawBody.trim()
        if (text.startsWith("{") || text.startsWith("[")) JsonParser.parseString(text) else null
    }

    private val form: Map<String, String> by lazy {
        if (json == null && rawBody.contains("=")) parseQuery(rawBody) else emptyMap()
    }

    fun path(name: String): String = pathParams[name] ?: fail(400, "缺少参数: $name")

    fun pathLong(name: String): Long = path(name).toLongOrNull() ?: fail(400, "参数错误: $name")

    fun param(name: String): String? {
        query[name]?.let { return it }
        (json as? JsonObject)?.get(name)?.let { value ->
            if (value.isJsonNull) return null
            return if (value.isJsonPrimitive) value.asString else value.toString()
        }
        return form[name]
    }

    fun long(name: String): Long? {
        val s = param(name)?.trim() ?: return null
        return s.toLongOrNull() ?: s.toDoubleOrNull()?.toLong()
    }

    fun int(name: String): Int? = long(name)?.toInt()

    /** A list of ids given as a JSON array or as a comma-joined string. */
    fun longList(name: String): List<Long> {
        val value = (json as? JsonObject)?.get(name)
        if (value != null && value.isJsonArray) return value.asJsonArray.mapNotNull { it.asString.toLongOrNull() }
        return param(name).commaLongs()
    }
}

/** "1,2,3" to ids; blank gives an empty list. */
fun String?.commaLongs(): List<Long> =
    this?.split(",")?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()

private fun pageSize(size: Int?) = if (size == null || size <= 0) 20 else size

/** Rows [page*size, page*size+size) of this list; pages start at 0, a missing size is 20. */
fun <T> List<T>.page(page: Int?, size: Int?): List<T> {
    val s = pageSize(size)
    val from = (page ?: 0).coerceAtLeast(0).toLong() * s
    if (from >= this.size) return emptyList()
    return subList(from.toInt(), minOf(this.size.toLong(), from + s).toInt())
}

/** A page as InvitationStuBean and MsgInfoBean read it; currPage echoes the page asked for. */
data class PageView<T>(val currPage: Int, val pageSize: Int, val totalCount: Int, val totalPage: Int, val list: List<T>)

fun <T> List<T>.pageView(page: Int?, size: Int?): PageView<T> {
    val s = pageSize(size)
    return PageView((page ?: 0).coerceAtLeast(0), s, this.size, (this.size + s - 1) / s, page(page, s))
}

typealias Handler = (Request) -> Any?

/**
 * Routes by method and path pattern; a pattern segment "{name}" matches any one segment and is read
 * with Request.path(name). When several patterns match, the one with fewer placeholders wins.
 * A handler returns the envelope's data (null or Unit for none) or calls fail(code, msg); a
 * ByteArray is answered as it is (a file).
 */
class Router {
    private class Route(val method: String, val segments: List<String>, val handler: Handler) {
        val placeholders = segments.count { it.startsWith("{") }
    }

    private val routes = mutableListOf<Route>()

    fun on(method: String, pattern: String, handler: Handler) {
        routes.add(Route(method.uppercase(), split(pattern), handler))
    }

    fun get(pattern: String, handler: Handler) = on("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = on("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = on("PUT", pattern, handler)
    fun patch(pattern: String, handler: Handler) = on("PATCH", pattern, handler)
    fun delete(pattern: String, handler: Handler) = on("DELETE", pattern, handler)

    internal fun find(method: String, path: String): Pair<Handler, Map<String, String>>? {
        val parts = split(path)
        var best: Pair<Route, Map<String, String>>? = null
        for (route in routes) {
            if (route.method != method) continue
            val params = match(route.segments, parts) ?: continue
            if (best == null || route.placeholders < best.first.placeholders) best = route to params
        }
        return best?.let { it.first.handler to it.second }
    }

    internal fun knows(path: String): Boolean = split(path).let { parts -> routes.any { match(it.segments, parts) != null } }

    private fun match(segments: List<String>, parts: List<String>): Map<String, String>? {
        if (segments.size != parts.size) return null
        val params = HashMap<String, String>()
        for (i in segments.indices) {
            val seg = segments[i]
            if (seg.startsWith("{") && seg.endsWith("}")) params[seg.substring(1, seg.length - 1)] = parts[i]
            else if (seg != parts[i]) return null
        }
        return params
    }

    private fun split(path: String) = path.split("/").filter { it.isNotEmpty() }
}

/** One area's endpoints; listed in AREAS (Areas.kt). */
fun interface Area {
    fun register(routes: Router, store: Store)
}

fun parseQuery(raw: String?): Map<String, String> {
    if (raw.isNullOrEmpty()) return emptyMap()
    val map = LinkedHashMap<String, String>()
    for (pair in raw.split("&")) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val key = if (i < 0) pair else pair.substring(0, i)
        val value = if (i < 0) "" else pair.substring(i + 1)
        map[decode(key)] = decode(value)
    }
    return map
}

private fun decode(s: String): String =
    try { URLDecoder.decode(s, StandardCharsets.UTF_8) } catch (e: IllegalArgumentException) { s }

/** The app's backend on 127.0.0.1; [store] holds everything it was told. */
class AppServer(val store: Store = Store.fromSeed()) {
    val routes = Router()
    /** Prints each request line and answer code when true (manual runs). */
    var log = false
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        AREAS.forEach { it.register(routes, store) }
    }

    val port: Int get() = server?.address?.port ?: error("server not started")
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(port: Int = 0): AppServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "app-server").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val method = (exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod).uppercase()
        val path = exchange.requestURI.path
        var status = 200
        val body: Map<String, Any?> = try {
            val bytes = exchange.requestBody.readBytes()
            val found = routes.find(method, path)
            if (found == null) {
                status = if (routes.knows(path)) 405 else 404
                envelope(status, "no endpoint: $method $path", null)
            } else {
                val request = Request(method, path, found.second, parseQuery(exchange.requestURI.rawQuery),
                    bytes.toString(StandardCharsets.UTF_8), bytes, exchange.requestHeaders.getFirst("Host").orEmpty())
                val data = synchronized(store) { found.first(request) }
                if (data is ByteArray) {
                    exchange.responseHeaders.set("Content-Type", URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
                    exchange.sendResponseHeaders(200, data.size.toLong())
                    exchange.responseBody.write(data)
                    return
                }
                envelope(200, "success", if (data == Unit) null else data)
            }
        } catch (e: ApiException) {
            envelope(e.code, e.message, null)
        } catch (e: Exception) {
            if (e is com.google.gson.JsonParseException || e is NumberFormatException) {
                envelope(400, "参数错误: ${e.message}", null)
            } else {
                e.printStackTrace()
                status = 500
                envelope(500, e.toString(), null)
            }
        }
        if (log) println("$method ${exchange.requestURI} -> ${body["code"]}")
        val bytes = gson.toJson(body).toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(code: Int, msg: String, data: Any?): Map<String, Any?> = linkedMapOf(
        "code" to code,
        "msg" to msg,
        "success" to (code == 200),
        "data" to data,
        "timestamp" to System.currentTimeMillis()
    )
}

/** Starts the server on the port given as first argument or by -Dxh.server.port (0 = any free one). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("xh.server.port")?.toIntOrNull() ?: 0
    val server = AppServer().start(port)
    server.log = true
    println(server.baseUrl)
    Thread.currentThread().join()
}
