/*
 * Fetches a file into a path in the background, with all reporting done on the main thread. The
 * worker resolves the URL, checks the status and streams into a temporary file in the target
 * folder while posting progress. It then renames the temporary file onto the target. Each step
 * that fails posts onFailed and stops.
 */
package com.xh.common.http

import android.os.Handler
import android.os.Looper
import com.xh.xhcore.common.http.XHMicroServer
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * File download over HTTP. A relative url is resolved against XHMicroServer's base URL. All
 * callbacks run on the main thread: beforeStart, onProgress, then onSuccess or onFailed.
 */
object HttpBaseDownload {

    /** The downloadType given to beforeStart: a download from the app's own server. */
    const val DOWNLOAD_TYPE_SERVER = 1

    /**
     * An unbounded pool of daemon threads: each concurrent download gets a thread, idle ones are
     * reused, and none keeps the process alive.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "HttpBaseDownload").apply { isDaemon = true }
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Downloads [url] to [savePath] (through a temporary file next to it). [flag] is accepted for
     * the callers' signature and not used.
     */
    @JvmStatic
    fun download(url: String, savePath: String, flag: Boolean, callBack: BaseDownloadCallBack) {
        // Posted before the worker is queued, so beforeStart always runs before any progress or
        // result.
        mainHandler.post { callBack.beforeStart(DOWNLOAD_TYPE_SERVER, XHDownloadOkHttpProxy()) }
        executor.execute {
            // Only http and https prefixes count as absolute. Any other url, such as
            // "/files/a.apk", is appended to the base URL.
            val fullUrl = if (url.startsWith("http://") || url.startsWith("https://")) url
            else XHMicroServer.getInstance().getBaseUrl() + url
            try {
                val connection = URL(fullUrl).openConnection() as HttpURLConnection
                // 10 s to connect and 30 s between reads; a timeout throws and ends in
                // onFailed(-1, message).
                connection.connectTimeout = 10_000
                connection.readTimeout = 30_000
                val code = connection.responseCode
                // Any non-2xx status fails with that status, for example onFailed(404, "HTTP
                // 404"), before any file is touched.
                if (code !in 200..299) {
                    connection.disconnect()
                    mainHandler.post { callBack.onFailed(code, "HTTP $code") }
                    return@execute
                }
                // contentLength is -1 when unknown, so total is then -1.0.
                val total = connection.contentLength.toDouble()
                val target = File(savePath)
                target.parentFile?.mkdirs()
                // A temporary file of its own: two downloads of one file at once both end whole.
                val temp = File.createTempFile("download", ".tmp", target.parentFile)
                var now = 0L
                var lastPercent = -1L
                connection.inputStream.use { input ->
                    FileOutputStream(temp).use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            now += read
                            // For example, 8192 of 200000 bytes gives 4. With an unknown length
                            // the percent stays -1, so only one progress update is posted.
                            val percent = if (total > 0) (now * 100 / total).toLong() else -1L
                            // Posting only on a percent change limits a download to about a
                            // hundred progress updates.
                            if (percent != lastPercent) {
                                lastPercent = percent
                                // now is copied because the loop keeps changing it while the post
                                // waits.
                                val done = now.toDouble()
                                mainHandler.post { callBack.onProgress(0, total, done, "") }
                            }
                        }
                    }
                }
                connection.disconnect()
                // Renaming replaces a file already there in one step.
                if (!temp.renameTo(target)) {
                    mainHandler.post { callBack.onFailed(-1, "无法保存文件：$savePath") }
                    return@execute
                }
                mainHandler.post { callBack.onSuccess(savePath) }
            } catch (e: Exception) {
                val msg = e.message ?: e.toString()
                mainHandler.post { callBack.onFailed(-1, msg) }
            }
        }
    }

    /**
     * The download always calls onProgress with id 0 and an empty jsonParam.
     */
    abstract class BaseDownloadCallBack {
        open fun beforeStart(downloadType: Int, downloadProxy: XHDownloadOkHttpProxy) {}

        abstract fun onSuccess(savePath: String)

        abstract fun onFailed(errorCode: Int, errorMsg: String)

        open fun onProgress(id: Int, total: Double, now: Double, jsonParam: String) {}
    }
}
