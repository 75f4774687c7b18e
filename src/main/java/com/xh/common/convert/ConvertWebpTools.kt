/*
 * Encodes a bitmap as WebP into a file path and returns whether it worked. The single object also
 * reports every outcome to one optional listener. Nothing is written for a null bitmap.
 */
package com.xh.common.convert

import android.graphics.Bitmap
import java.io.FileOutputStream
import java.io.IOException

/** Writes bitmaps as WebP files with the platform's encoder. */
object ConvertWebpTools {

    /**
     * One listener for all callers of the singleton; setting another replaces it.
     */
    private var listener: ((outPath: String, success: Boolean) -> Unit)? = null

    @JvmStatic
    fun getInstance(): ConvertWebpTools = this

    /** [listener] is told the outcome of each later compress; null for none. */
    fun setConverListener(listener: ((outPath: String, success: Boolean) -> Unit)?): ConvertWebpTools = apply {
        this.listener = listener
    }

    /**
     * Writes [bitmap] to [outPath] as WebP of [quality] (0 to 100; 100 is lossless from Android 10
     * on); false when nothing was written (no bitmap, or the file cannot be written).
     */
    @Suppress("DEPRECATION")
    fun compress(bitmap: Bitmap?, quality: Int, outPath: String): Boolean {
        // A false result from compress counts as a failure too. use closes the file even when an
        // IOException is thrown.
        val success = bitmap != null && try {
            FileOutputStream(outPath).use { bitmap.compress(Bitmap.CompressFormat.WEBP, quality, it) }
        } catch (e: IOException) {
            false
        }
        // Called on the calling thread after every compress, success or not.
        listener?.invoke(outPath, success)
        return success
    }
}
