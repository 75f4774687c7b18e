// Stand-in for the maker's CWP player library (com.xh.player): a courseware file (.cwp) is a zip
// of the recorded course; its first .json file describes it: "duration" (ms), "width", "height"
// and "videoUrls" (videos the course plays, fetched before playing).
package com.xh.player.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.zip.ZipInputStream

/** The description of the course unpacked in [folder], or an empty one. */
internal fun courseJson(folder: String?): JsonObject {
    val file = folder?.let { File(it).listFiles { f -> f.name.endsWith(".json") }?.minOrNull() } ?: return JsonObject()
    return runCatching { JsonParser.parseString(file.readText()).asJsonObject }.getOrDefault(JsonObject())
}

class UnZipCwpUtil private constructor() {

    interface UnZipCwpObserver {
        fun onUnZipCwpProcess(progress: Int)

        fun onUnZipCwpComplete(unzipPath: String)

        fun onUnZipCwpError()
    }

    /** Whether the unpacked folder is no longer as it was unpacked (here: it is gone). */
    fun checkUnzipFolderModified(unzipPath: String): Boolean = !File(unzipPath).isDirectory

    /** Unpacks the archive at [path] into [unzipPath], reporting on the calling thread. */
    fun unZip(path: String, unzipPath: String, observer: UnZipCwpObserver) {
        val target = File(unzipPath)
        try {
            ZipInputStream(File(path).inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val out = File(target, entry.name)
                    if (!out.canonicalPath.startsWith(target.canonicalPath)) throw IllegalStateException(entry.name)
                    if (entry.isDirectory) out.mkdirs() else out.also { it.parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
                    entry = zip.nextEntry
                }
            }
        } catch (e: Exception) {
            observer.onUnZipCwpError()
            return
        }
        observer.onUnZipCwpProcess(100)
        observer.onUnZipCwpComplete(unzipPath)
    }

    companion object {
        private val instance = UnZipCwpUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}

object CWPVideoUrlUtils {

    /** The video URLs of the course unpacked in [unzipPath]. */
    @JvmStatic
    fun getVideoUrlsList(unzipPath: String?): List<String> =
        courseJson(unzipPath).getAsJsonArray("videoUrls")?.map { it.asString }?.toCollection(ArrayList()) ?: ArrayList()
}
