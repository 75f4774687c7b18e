/*
 * Keeps the operation log directory in one shared field, and getInstance hands Java callers the
 * single object.
 */
package com.xh.common.log

import java.io.File

/** Holds the directory the operation log is written to. */
object OperationFileHelper {

    /** The operation log directory. */
    var logPath: String = ""

    @JvmStatic
    fun getInstance(): OperationFileHelper = this

    /** Makes [path] the log directory, creating it when missing. */
    fun init(path: String) {
        File(path).mkdirs()
        // The path is stored even when mkdirs returns false, for example when the directory
        // already exists.
        logPath = path
    }
}
