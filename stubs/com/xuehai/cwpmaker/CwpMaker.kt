// Stand-in for the courseware recorder app (package com.xuehai.cwpmaker). The app starts its
// MainActivity to record a micro-course over a picture, a PDF or an earlier course (extras "path",
// "courseware_type", "course_extra_data", "upload_broadcast_receiver", "courseware_sticky_broadcast").
// This one records nothing on screen: it writes the course file (.cwp, a zip of the course's .json,
// as the player stand-in reads it, and the material recorded over) and answers with the finish
// broadcast the app named: "path" (the file), "time" (ms), "course_extra_data" as it was given.
package com.xuehai.cwpmaker

import android.content.Context
import android.content.Intent
import android.os.Environment
import com.google.gson.Gson
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object CwpMaker {
    const val PACKAGE = "com.xuehai.cwpmaker"

    /** Records, for [millis], the course the start [intent] asks for; then sends the finish broadcast. */
    fun record(context: Context, intent: Intent, millis: Int = 5_000) {
        val extras = intent.extras ?: return
        val folder = File(Environment.getExternalStorageDirectory(), "cwpmaker").apply { mkdirs() }
        val course = File(folder, "course_${System.currentTimeMillis()}.cwp")
        val material = extras.getString("path")?.let(::File)?.takeIf { it.isFile }
        val json = mapOf("duration" to millis, "width" to 1280, "height" to 720, "courseware" to extras.getString("courseware_type"),
            "material" to material?.name, "videoUrls" to emptyList<String>())
        ZipOutputStream(course.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("course.json"))
            zip.write(Gson().toJson(json).toByteArray())
            material?.let {
                zip.putNextEntry(ZipEntry(it.name))
                zip.write(it.readBytes())
            }
        }
        val sticky = extras.getBoolean("courseware_sticky_broadcast")
        val answer = Intent(extras.getString("upload_broadcast_receiver"))
            .putExtra("path", course.path)
            .putExtra("time", millis)
            .putExtra("course_extra_data", extras.getString("course_extra_data"))
            .putExtra("courseware_sticky_broadcast", sticky)
        @Suppress("DEPRECATION")
        if (sticky) context.sendStickyBroadcast(answer) else context.sendBroadcast(answer)
    }
}
