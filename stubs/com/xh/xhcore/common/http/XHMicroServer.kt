// Stand-in for the maker's xhcore library: the micro-service address lookup. The base URL of the
// app's backend comes from the Java system property "xh.server" (e.g. http://127.0.0.1:8080).
package com.xh.xhcore.common.http

import android.os.Handler
import android.os.Looper
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

class XHMicroServer private constructor() {

    /** The backend's base URL without a trailing "/", or "" when "xh.server" is unset. */
    fun getBaseUrl(): String = System.getProperty(PROPERTY_SERVER, "")!!.trim().trimEnd('/')

    /**
     * Checks on a background thread that a TCP connection to the server opens within 2 s, then
     * calls success(baseUrl) or failed(code, msg) on the main looper.
     */
    fun getMicroServiceIPList(callBack: XHRequestCallBack.HttpCallBack<String?>) {
        val baseUrl = getBaseUrl()
        val worker = Thread {
            val error: String? = try {
                val uri = URI(baseUrl)
                val host = uri.host ?: throw IllegalArgumentException("$PROPERTY_SERVER 未设置")
                val port = if (uri.port != -1) uri.port else if (uri.scheme == "https") 443 else 80
                Socket().use { it.connect(InetSocketAddress(host, port), 2000) }
                null
            } catch (e: Exception) {
                "服务不可用：${e.message}"
            }
            Handler(Looper.getMainLooper()).post {
                if (error == null) callBack.success(baseUrl) else callBack.failed(-1, error)
            }
        }
        worker.isDaemon = true
        worker.start()
    }

    companion object {
        const val PROPERTY_SERVER = "xh.server"

        private val instance = XHMicroServer()

        @JvmStatic
        fun getInstance(): XHMicroServer = instance
    }
}
