// Stand-in for the maker's xhcore library: file helpers.
package com.xh.xhcore.common.util

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object XHFileUtil {

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun getFileByPath(path: String): File = File(path)

    /** Creates the file and its parent directories unless it exists; true when it is a file. */
    @JvmStatic
    fun createOrExistsFile(path: String?): Boolean = if (path.isNullOrEmpty()) false else createOrExistsFile(File(path))

    @JvmStatic
    fun createOrExistsFile(file: File?): Boolean {
        if (file == null) return false
        if (file.exists()) return file.isFile
        val parent = file.parentFile
        if (parent != null && !parent.isDirectory && !parent.mkdirs()) return false
        return try {
            file.createNewFile()
        } catch (e: Exception) {
            false
        }
    }

    /** Copies [input] into [file] (closing the stream); false on any failure. */
    @JvmStatic
    fun writeFileFromIS(file: File?, input: InputStream, append: Boolean): Boolean {
        if (file == null || !createOrExistsFile(file)) {
            input.close()
            return false
        }
        return try {
            input.use { ins -> FileOutputStream(file, append).use { ins.copyTo(it) } }
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun deleteFile(file: File?): Boolean = file != null && (!file.exists() || file.delete())
}
