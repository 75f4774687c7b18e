/*
 * File helpers over java.io.File that signal failure with false or "" instead of throwing. Before
 * moving, renaming or writing, they create the missing parent directories.
 */
package com.xh.common.util

import java.io.File

object FileUtil {

    /** Creates [dir] with a ".nomedia" file, so the gallery does not list its pictures. */
    @JvmStatic
    fun initHideDirectory(dir: String) {
        val directory = File(dir)
        directory.mkdirs()
        val noMedia = File(directory, ".nomedia")
        try {
            // isDirectory catches a mkdirs that failed, for example because a plain file already
            // has that name. An existing .nomedia file is left as it is.
            if (directory.isDirectory && !noMedia.exists()) noMedia.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Moves [src] to [dest], by rename or else by copy and delete. */
    @JvmStatic
    fun moveFile(src: String?, dest: String): Boolean {
        if (src.isNullOrEmpty()) return false
        val source = File(src)
        if (!source.exists()) return false
        val target = File(dest)
        target.parentFile?.mkdirs()
        if (source.renameTo(target)) return true
        // renameTo can fail, for example across storage volumes. The content is then copied,
        // overwriting the target, and the result is whether deleting the source succeeded.
        return try {
            source.copyTo(target, true)
            source.delete()
        } catch (e: Exception) {
            false
        }
    }

    /** The last path segment: "/a/b.mp4" gives "b.mp4". */
    @JvmStatic
    fun getFileNameWithExtension(path: String): String = path.substringAfterLast('/')

    /** Deletes the file or the directory with its content. */
    @JvmStatic
    fun deleteDirectoryFile(path: String?): Boolean = deleteFile(path)

    /** Deletes the file or the directory with its content; true when nothing is left. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        // A missing file counts as deleted and gives true. deleteRecursively gives false when
        // anything remains, though part of the content may already be gone.
        return !file.exists() || file.deleteRecursively()
    }

    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun renameFile(src: String?, dest: String): Boolean {
        if (src.isNullOrEmpty()) return false
        val target = File(dest)
        target.parentFile?.mkdirs()
        // Unlike moveFile, there is no copy fallback: a failed rename simply gives false.
        return File(src).renameTo(target)
    }

    /** The file's UTF-8 text, or "" when it cannot be read. */
    @JvmStatic
    fun readFile(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        return try {
            File(path).readText()
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun writeFile(path: String, content: String?, append: Boolean): Boolean {
        // Any exception, including a parent directory that cannot be created, gives false.
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            // A null content writes "". With append, this only creates a missing file; without
            // append, it empties the file.
            if (append) file.appendText(content ?: "") else file.writeText(content ?: "")
            true
        } catch (e: Exception) {
            false
        }
    }
}
