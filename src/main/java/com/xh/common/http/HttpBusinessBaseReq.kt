/*
 * Turns a method, a relative path and params into one HttpURLConnection call and reports exactly
 * one outcome. execute builds the URL and body, sends them and hands the status and text to parse.
 * parse chooses between a failure Result and a Gson-built value, and deliver maps that Result onto
 * the callback. The async entry runs execute on a pooled daemon thread and delivers on the main
 * looper; the sync one does both on the caller's thread.
 */
package com.xh.common.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xh.networkclient.HttpRequest
import com.xh.xhcore.common.http.XHMicroServer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * JSON requests to the backend whose base URL XHMicroServer gives; urls are relative paths.
 * GET params (a Map or a bean) become the query string; for other methods a String is sent as the
 * body as is, anything else as Gson JSON. The answer is parsed into the callback's type argument.
 * A parsed body goes to successCallBack whatever its business "code" (callers check it); an HTTP
 * or IO error or an unparsable body goes to failedCallBack.
 */
object HttpBusinessBaseReq {

    private val gson = Gson()

    /**
     * An unbounded pool of daemon threads: concurrent requests each get a thread, and none keeps
     * the process alive.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "HttpBusinessBaseReq").apply { isDaemon = true }
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs the request on a background thread; the callback runs on the main thread. */
    @JvmStatic
    fun <T> request(method: String, url: String, params: Any?, callBack: BaseRequestCallBack<T>) {
        executor.execute {
            // Parsing also happens here, off the main thread; only the callback is posted.
            val result = execute(method, url, params, callBack)
            mainHandler.post { deliver(result, callBack) }
        }
    }

    /** Runs the request on the calling thread and calls the callback there before returning. */
    @JvmStatic
    fun <T> requestSync(method: String, url: String, params: Any?, callBack: BaseRequestCallBack<T>) {
        deliver(execute(method, url, params, callBack), callBack)
    }

    @JvmStatic
    fun <T> baseHttpBusinessRequest(
        tag: String,
        method: HttpRequest.RequestMethod,
        url: String,
        params: Any?,
        callBack: BaseRequestCallBack<T>
    ) {
        // tag is not used; the enum constant's name becomes the HTTP verb.
        request(method.name, url, params, callBack)
    }

    /**
     * A non-null value means success; code and msg are read only when value is null.
     */
    private class Result(val value: Any?, val code: Int, val msg: String)

    @Suppress("UNCHECKED_CAST")
    private fun <T> deliver(result: Result, callBack: BaseRequestCallBack<T>) {
        /**
         * Exactly one callback method runs per Result.
         */
        if (result.value != null) {
            callBack.successCallBack(result.value as T)
        } else {
            callBack.failedCallBack(result.code, result.msg)
        }
    }

    private fun execute(method: String, url: String, params: Any?, callBack: BaseRequestCallBack<*>): Result {
        val verb = method.uppercase(Locale.ROOT)
        var fullUrl = XHMicroServer.getInstance().getBaseUrl() + url
        // GET never has a body, and null params give no body for any verb. For POST, a bean is
        // sent as its Gson JSON and a String such as "a=1" as given.
        val body: String? = if (verb == "GET" || params == null) null else params as? String ?: gson.toJson(params)
        if (verb == "GET") {
            val query = toQuery(params)
            if (query.isNotEmpty()) {
                // Joined with & when the path already has a query: "list?page=1" plus "size=10"
                // gives "list?page=1&size=10".
                fullUrl += (if (fullUrl.contains('?')) "&" else "?") + query
            }
        }
        return try {
            val connection = URL(escapeUrl(fullUrl)).openConnection() as HttpURLConnection
            try {
                // The lowercase method is uppercased above, so "get" works too.
                connection.requestMethod = verb
            } catch (e: ProtocolException) {
                // HttpURLConnection knows no PATCH: sent as POST with the usual override header.
                connection.requestMethod = "POST"
                connection.setRequestProperty("X-HTTP-Method-Override", verb)
            }
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val httpCode = connection.responseCode
            // From status 400 on, the error stream is read, which may be null and then gives "".
            // Either way the text reaches parse, so a JSON error body can supply code and msg.
            val stream = if (httpCode < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            connection.disconnect()
            parse(httpCode, text, responseType(callBack))
        } catch (e: Exception) {
            Result(null, -1, e.message ?: e.toString())
        }
    }

    private fun parse(httpCode: Int, text: String, type: Type): Result {
        val tree: JsonElement? = try {
            if (text.isBlank()) null else JsonParser.parseString(text)
        } catch (e: Exception) {
            null
        }
        val json = tree as? JsonObject
        // Only a numeric code and a primitive msg are taken from the body.
        val bodyCode = json?.get("code")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt
        val bodyMsg = json?.get("msg")?.takeIf { it.isJsonPrimitive }?.asString
        if (httpCode !in 200..299) {
            // A 500 with {"code":5001,"msg":"x"} gives failedCallBack(5001, "x"); a bare 404 gives
            // (404, "HTTP 404").
            return Result(null, bodyCode ?: httpCode, bodyMsg ?: "HTTP $httpCode")
        }
        // A 2xx with a blank or non-JSON body fails with the HTTP status as the code.
        if (tree == null) {
            return Result(null, httpCode, "无法解析的返回：$text")
        }
        return try {
            val value: Any? = gson.fromJson(tree, type)
            // A body of null parses to JsonNull, Gson returns null for it, and that counts as a
            // failure.
            if (value == null) Result(null, httpCode, "空的返回") else Result(value, httpCode, "")
        } catch (e: Exception) {
            // JSON that does not fit the declared type fails with code -1.
            Result(null, -1, e.message ?: e.toString())
        }
    }

    /** The type argument of the callback's (anonymous) class's generic superclass. */
    private fun responseType(callBack: BaseRequestCallBack<*>): Type {
        var cls: Class<*> = callBack.javaClass
        // Climbs from the anonymous class to the class whose direct parent is BaseRequestCallBack;
        // that class's extends clause names T.
        while (cls.superclass != BaseRequestCallBack::class.java && cls.superclass != null) {
            cls = cls.superclass
        }
        val superType = cls.genericSuperclass
        // Without a type argument, Any gives Gson's generic maps, lists and numbers.
        return if (superType is ParameterizedType) superType.actualTypeArguments[0] else Any::class.java
    }

    private fun toQuery(params: Any?): String {
        if (params == null) return ""
        // A String is taken as a ready-made query and is not encoded here.
        if (params is String) return params
        val tree = gson.toJsonTree(params)
        // Params that are not a JSON object, such as a list or a number, add no query.
        if (!tree.isJsonObject) return ""
        return tree.asJsonObject.entrySet()
            .filter { !it.value.isJsonNull }
            .joinToString("&") { encode(it.key) + "=" + encode(valueText(it.value)) }
    }

    private fun valueText(value: JsonElement): String = when {
        value.isJsonPrimitive -> value.asString
        // Arrays are joined with commas: ids [1,2] gives ids=1%2C2 once encoded.
        value.isJsonArray -> value.asJsonArray.joinToString(",") { if (it.isJsonPrimitive) it.asString else it.toString() }
        else -> value.toString()
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** Percent-encodes spaces and non-ASCII characters the caller left in the url. */
    private fun escapeUrl(url: String): String {
        val builder = StringBuilder()
        for (byte in url.toByteArray(Charsets.UTF_8)) {
            val b = byte.toInt() and 0xff
            // Bytes up to space and from DEL up are escaped and all others kept, so % and reserved
            // characters pass unchanged. For example, "a b" becomes "a%20b" and "é" becomes
            // "%C3%A9".
            if (b <= 0x20 || b >= 0x7f) builder.append(String.format("%%%02X", b)) else builder.append(b.toChar())
        }
        return builder.toString()
    }
}
