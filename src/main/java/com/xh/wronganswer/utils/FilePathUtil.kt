/*
 * Builds file-system paths for this app's data on external storage, keyed by school id, package
 * name and user id. It also builds a strokes directory under the path from
 * IMGFileUtils.getXueHaiPath. Most getters only assemble strings. getOperationLogPath and the
 * indexed getFilePathWithTime create their directory first, and getDownLoadPath passes its
 * directory to FileUtil.initHideDirectory. Local names for downloaded files are cut from the last
 * path segment of their URL.
 */
package com.xh.wronganswer.utils

import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.xh.common.util.FileUtil
import com.xh.common.util.IMGFileUtils
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.xhcore.common.util.XHAppUtil
import com.xh.xhcore.common.util.XHLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FilePathUtil {

    private const val PATH_XUEHAI = "xuehai"
    private const val PATH_DATABASE = "databases"
    private const val FILE_BASE = "filebases"
    private const val CACHE_FILE = "browser_cache"
    private const val OPERATION_LOG = "oper_log"
    private const val CLOUD_SAMPLE_VIDEO = "sample_video"
    const val DOWNLOADRES = "wronganswer_resource"

    /**
     * A null user id yields 0, so paths then use the folder name 0.
     */
    fun getUserIdByPackage(): Int {
        return UserBasicsBean.mUserId?.toInt() ?: 0
    }

    /**
     * Gives <external>/xuehai/<schoolId>/filebases/<package>/<userId> with no trailing separator.
     * A null school id is concatenated as the text "null".
     */
    fun getXueHaiFileBasePath(): String {
        return Environment.getExternalStorageDirectory().absoluteFile.path + File.separator +
                PATH_XUEHAI + File.separator + UserBasicsBean.mSchoolId?.toInt() +
                File.separator + FILE_BASE + File.separator + XHAppUtil.getPackageName() + File.separator +
                getUserIdByPackage()
    }

    /**
     * Same layout as getXueHaiFileBasePath, but under databases and ending in a separator, so a
     * database file name can be appended directly.
     */
    fun getDbPath(): String {
        val userId = getUserIdByPackage()
        return Environment.getExternalStorageDirectory().absoluteFile.path + File.separator +
                PATH_XUEHAI + File.separator + UserBasicsBean.mSchoolId?.toInt() +
                File.separator + PATH_DATABASE + File.separator + XHAppUtil.getPackageName() + File.separator +
                userId + File.separator
    }

    /**
     * Creates the directory when it is missing and returns the path whether or not creation
     * succeeded.
     */
    fun getOperationLogPath(): String {
        val path =  getXueHaiFileBasePath() + File.separator + OPERATION_LOG

        //输出到文件夹
        val file = File(path)
        if (!file.exists()){
            file.mkdirs()
        }
        XHLog.d("xhhyj","getOperationLogPath:$path")
        return path
    }

    /**
     * 缓存目录
     */
    fun getCachePath(): String {
        return getXueHaiFileBasePath() + File.separator + CACHE_FILE
    }


    fun getWordAudioLocalPath(audioUrl: String): String {
        // The local name is the text between the last "/" and the last ".", dropping the
        // extension: ".../a/hello.mp3" gives "hello". The URL needs a "." after its last "/", or
        // substring throws.
        val downLoadName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.lastIndexOf("."))
        return "${getXueHaiFileBasePath()}${File.separator}word_audio${File.separator}$downLoadName"
    }


    fun getDownLoadPath(): String {
        // Ends with a separator so file names can be appended directly, as getLocalCwpPath does.
        val downLoadPath = "${getXueHaiFileBasePath()}${File.separator}$DOWNLOADRES${File.separator}"
        FileUtil.initHideDirectory(downLoadPath)
        return downLoadPath
    }

    fun getCloudBeanDownloadPath(fileName: String): String {
        // fileName is appended straight after sample_video with no separator, so "/a.mp4" gives
        // .../sample_video/a.mp4.
        return "${getXueHaiFileBasePath()}${File.separator}$CLOUD_SAMPLE_VIDEO$fileName"
    }

    /**
     * 下载临时文件保存地址
     */
    fun getCloudBeanDownloadTempPath(fileName: String): String {
        // Same path as getCloudBeanDownloadPath with "temp" appended after the file name.
        return "${getXueHaiFileBasePath()}${File.separator}$CLOUD_SAMPLE_VIDEO$fileName" + "temp"
    }

    /**
     * Recomputed on every read, and it is not under the per-user base path.
     */
    private val wrongAnswerStrokesPath: String
        get() {
            val sb = StringBuilder()
            sb.append(IMGFileUtils.getXueHaiPath())
                    .append(File.separator)
                    .append("wrong_answer")
                    .append(File.separator)
                    .append("strokes")
                    .toString()
            return sb.toString()
        }



    /**
     * 根据笔迹online路径获取本地路径
     */
    fun getLocalFilePathByOnlineUrl(strokesFileUrl: String): String {
        // Everything after the last "/" is kept, including any query string. Input without "/"
        // returns an empty string.
        if (strokesFileUrl.contains("/")) {
            val name = strokesFileUrl.substring(strokesFileUrl.lastIndexOf("/") + 1)
            return wrongAnswerStrokesPath + File.separator + name
        }
        return ""
    }

    /**
     * 获取以时间命名的笔迹文件路径
     */
    fun getFilePathWithTime(): String {
        // Second precision, no extension and no directory creation, so two calls within the same
        // second return the same path.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        val sb = StringBuilder()
        sb.append(wrongAnswerStrokesPath)
                .append(File.separator)
                .append(sdf.format(Date()))
                .toString()
        return sb.toString()
    }


    /**
     *
     * 防止语音实在秒级
     */

    fun getFilePathWithTime(index: Int, suffix: String): String {
        // Milliseconds plus the caller's index and suffix keep names distinct: index 2 and ".mp3"
        // give <strokes dir>/<17-digit timestamp>2.mp3.
        val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
        val tempPath = wrongAnswerStrokesPath
        val file = File(tempPath)
        if (!file.isDirectory) {
            try {
                // Creates the missing parents too. A false result is not reported.
                file.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return StringBuilder()
                .append(file)
                .append(File.separator)
                .append(sdf.format(Date()))
                .append(index)
                .append(suffix)
                .toString()
    }

    fun getLocalCwpPath(downLoadUrl: String): String{
        val name = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1)
        Log.d("getLocalCwpPath","***zipUrl:$downLoadUrl    name:$name")
        // Any "?!" in the name is removed. A URL ending in "/" yields the download directory
        // itself.
        return getDownLoadPath() + if (!TextUtils.isEmpty(name)) name.replace("?!","") else name
    }

}
