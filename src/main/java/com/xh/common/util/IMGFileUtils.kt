/*
 * Builds picture files under images/camera and images/crop inside the xuehai directory on external
 * storage, creating the directory first.
 */
package com.xh.common.util

import android.os.Environment
import java.io.File

/** Picture files under the external "xuehai" directory. */
object IMGFileUtils {

    @JvmStatic
    fun getXueHaiPath(): String =
        Environment.getExternalStorageDirectory().absolutePath + File.separator + "xuehai"

    /** A new, not yet existing file for a camera picture, e.g. createCameraFile(".JPG"). */
    @JvmStatic
    fun createCameraFile(suffix: String): File = newFile("camera", suffix)

    /** A new, not yet existing file for a cropped picture. */
    @JvmStatic
    fun createCropFile(suffix: String): File = newFile("crop", suffix)

    private fun newFile(dir: String, suffix: String): File {
        val directory = File(getXueHaiPath() + File.separator + "images" + File.separator + dir)
        directory.mkdirs()
        // The name is "IMG_", then System.nanoTime, then the suffix, for example
        // IMG_123456789.JPG.
        return File(directory, "IMG_" + System.nanoTime() + suffix)
    }
}
