/*
 * Saves a bitmap as a JPEG file and returns whether it succeeded.
 */
package com.xh.wronganswer.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {

    /** Writes [bitmap] as a JPEG of [quality] to dirPath/fileName (making the folder); false on failure. */
    fun saveBitmapFile(bitmap: Bitmap, dirPath: String, fileName: String, quality: Int): Boolean {
        val dir = File(dirPath)
        // An existing folder is reused; the method returns false if the folder cannot be created.
        if (!dir.isDirectory && !dir.mkdirs()) return false
        return try {
            // Returns compress's own result; use closes the stream even when compressing throws.
            FileOutputStream(File(dir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        } catch (e: IOException) {
            false
        }
    }
}
