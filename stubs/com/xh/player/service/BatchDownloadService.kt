// Stand-in for the CWP player library's batch download service (com.xh.player), which the app starts
// with the action "batch_download_action" and the extra "batch_download_urls" (the videos a course
// plays): it downloads each URL into the app's files and answers with the app's in-app messages,
// "batch_download_suc" with the map URL → local path, or "batch_download_fail".
package com.xh.player.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.xh.common.util.ContextMessage
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

class BatchDownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val urls = intent?.getStringArrayListExtra("batch_download_urls").orEmpty()
        val folder = File(getExternalFilesDir(null) ?: filesDir, "batch_download").apply { mkdirs() }
        thread {
            val paths = try {
                urls.associateWith { url ->
                    val file = File(folder, url.substringAfterLast('/'))
                    if (!file.exists()) URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    file.path
                }
            } catch (e: IOException) {
                null
            }
            if (paths == null) ContextMessage.sendMsg("batch_download_fail", null) else ContextMessage.sendMsg("batch_download_suc", paths)
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }
}
