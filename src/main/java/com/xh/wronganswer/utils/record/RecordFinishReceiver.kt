/*
 * Receives the recorder's result broadcast, renames the returned files, and hands them to
 * RecordCwpManager.endRecord. A new instance is created by each RecordCwpManager.register, so the
 * debounce timestamp starts from zero for each recording. The start tag lives in the companion
 * object, is shared by all instances, and is only logged.
 */
package com.xh.wronganswer.utils.record

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.Pair

import com.xh.common.log.HLog
import com.xh.common.util.FileUtil

import java.io.File
import java.util.UUID
import kotlin.math.abs

class RecordFinishReceiver : BroadcastReceiver() {
    private val TAG = "RecordFinishReceiver"
    /**
     * Debounce window in milliseconds: broadcasts closer together than this are dropped.
     */
    val INTERCEPT_TIME = 1000
    private var lastTime: Long = 0

    override fun onReceive(context: Context, intent: Intent) {
        val currentTimeMillis = System.currentTimeMillis()
        if (startTag != null) {
            Log.d(
                TAG, "onReceive: startTag = (" + startTag?.first + "," + startTag?.second + ")"
            )
        }
        // Example: results at 5000 ms and 5600 ms differ by 600, which is not above 1000, so the
        // second is ignored. The first one always passes because lastTime starts at 0.
        if (abs((currentTimeMillis - lastTime).toDouble()) > INTERCEPT_TIME) {
            lastTime = currentTimeMillis
            val path = intent.getStringExtra("path")
            // A missing "time" extra becomes 0, which is then passed to endRecord as the duration.
            val time = intent.getIntExtra("time", 0)
            val courseJson = intent.getStringExtra(RecordCwpManager.COURSE_EXTRA_DATA)
            val videoPath = intent.getStringExtra("video_path")

            HLog.d(TAG, "onReceive: =================")
            HLog.d(TAG, "onReceive: videoPath: $videoPath")

            // Each file gets a random name that keeps its directory; "/x/rec.cwp" becomes "/x/<32
            // hex chars>.cwp".
            val imgPath = if (path == null) null else replaceFileUuidName(path, ".cwp")
            val mp4Path = if (videoPath == null) null else replaceFileUuidName(videoPath, ".mp4")

            HLog.d(TAG, "onReceive: path = " + imgPath + " videoPath = "
                    + mp4Path + " time = " + time + " this = " + this.hashCode())

            RecordCwpManager.endRecord(imgPath, mp4Path, time.toLong(), courseJson)
            val isStickBroadcast = intent.getBooleanExtra(RecordCwpManager.STICKY_BROADCAST, false)
            if (isStickBroadcast) {
                // Removing the sticky broadcast stops it from being delivered again the next time
                // a receiver registers for this action.
                context.removeStickyBroadcast(intent)
            }
        }
    }

    private fun replaceFileUuidName(path: String, extend: String): String {
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            val oldName = FileUtil.getFileNameWithExtension(path)
            // String.replace swaps every occurrence of the old name in the whole path, not just
            // the final segment.
            val newPath = path.replace(oldName, genUUID() + extend)
            if (file.exists()) {
                val newFile = File(newPath)
                if (file.renameTo(newFile)) {
                    return newPath
                }
            }
        }
        // When the path is empty, the file is missing or the rename fails, the original path is
        // returned unchanged.
        return path
    }

    fun genUUID(): String {
        val uuid = UUID.randomUUID().toString()
        // Removes the hyphens, leaving the 32 hexadecimal characters of a random UUID.
        return uuid.replace("-".toRegex(), "")
    }

    companion object {
        private var startTag: Pair<String, String>? = null

        fun setStartTag(tag: Pair<String, String>?) {
            startTag = tag

            if (startTag != null) {
                HLog.d(
                    "RecordFinishReceiver", "setStartTag: startTag = ("
                        + startTag?.first + "," + startTag?.second + ")"
                )
            }
        }
    }
}
