/*
 * Downloads a single courseware file, unzips it into a folder named after the file under the
 * download directory, and then passes the video URLs found in that folder to a batch-download
 * service. downloadSingleFile reports progress through its lambda and drives a progress dialog on
 * the main thread. cwpUnZipDownload stores its listener in a shared field, unzips only when
 * needed, and passes the result to batchDownload, which either finishes at once or starts the
 * service. The service's answer arrives as a ContextMessage, which messageListener forwards to the
 * stored listener. Because the object is a singleton, each cwpUnZipDownload call replaces the
 * previous listener, and clear() drops the listener and unregisters the message handler.
 */
package com.xh.wronganswer.utils.download

import android.content.Intent
import android.util.Log
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.FileUtil
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.common.util.ViewHandler
import com.xh.player.util.CWPVideoUrlUtils
import com.xh.player.util.UnZipCwpUtil
import com.xh.wronganswer.utils.DownLoadDialogHelper
import com.xh.wronganswer.utils.DownloadFileManager
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.xhcore.common.util.XHFileUtil
import java.io.File

/**
 * 功能描述 下载解压微课管理类
 */
object CwpDownloadUnZipManger {

    var TAG = CwpDownloadUnZipManger::class.java.simpleName

    /**
     * Only one listener is held: every unzip error, empty result or service message goes to
     * whichever caller last ran cwpUnZipDownload, and the field stays null after clear().
     */
    private var iBatchDownloadCallback: BatchDownloadFinishListener? = null
    private const val BATCH_DOWNLOAD_SUC = "batch_download_suc"
    private const val BATCH_DOWNLOAD_FAIL = "batch_download_fail"

    /**
     * Turns the service's key into a result: the success key gives type 2, code 0 and the received
     * path map; the failure key gives type 3, code -1 and a null map. Any other key is ignored.
     */
    private val messageListener = ContextMessage.IMessageListener { key, value ->
        if (BATCH_DOWNLOAD_SUC == key) {
            // The message value is cast to a nullable map and passed on unchanged as localPathMap.
            val result = value as Map<String, String>?
            iBatchDownloadCallback?.batchDownFinish(
                CwpUnzipAndDownloadInfo(
                    2, 0, "成功", result
                )
            )
        } else if (BATCH_DOWNLOAD_FAIL == key) {
            iBatchDownloadCallback?.batchDownFinish(
                CwpUnzipAndDownloadInfo(
                    3,-1, "批量下载失败", null
                )
            )
        }
    }

    /**
     *
     * @param onlineUrl 需要下载的链接地址
     * @param localCwpPath 本地目录，默认为下载目录
     */
    fun downloadSingleFile(
        onlineUrl: String,
        localCwpPath: String = FilePathUtil.getDownLoadPath(),
        downloadSingleFile: (DownloadSingleFileInfo) -> Unit
    ) {
        // The target path is derived from onlineUrl alone, so the same URL always maps to the same
        // file, and an existing file there counts as already downloaded.
        val localFile: String =
            FilePathUtil.getLocalCwpPath(onlineUrl)
        Log.d(TAG, "开始下载本地路径localFile: $localFile, localCwpPath: $localCwpPath onlineUrl：$onlineUrl")
        if (File(localFile).exists()) {
            Log.d(TAG, "downloadSingleFile: 下载过直接返回")
            // This early return shows no dialog and sends no type 1 or progress event, only the
            // type 4 result.
            downloadSingleFile.invoke(DownloadSingleFileInfo(4, localPath = localFile))
            return
        }
        // Dialog calls are posted to the main thread, while the caller's lambda runs directly on
        // whatever thread the observer is called on.
        DownloadFileManager.downloadFile(onlineUrl, localFile, object : DownloadFileManager.DownloadFileObserver {
                override fun onStartDownload(isOutSide: Boolean) {
                    Log.d(TAG, "开始下载： onStartDownload")
                    ViewHandler.runOnMain {
                        DownLoadDialogHelper.getInstance().showDownLoadDialog()
                    }
                    downloadSingleFile.invoke(DownloadSingleFileInfo(1))
                }

                override fun onDownloadProgress(currentProgress: Int) {
                    ViewHandler.runOnMain {
                        DownLoadDialogHelper.getInstance().setDownloadProgress(currentProgress)
                    }
                    downloadSingleFile.invoke(DownloadSingleFileInfo(3, progress = currentProgress))
                }

                override fun onDownloadSuccess(localPath: String, vararg objectParameter: Any?) {
                    ViewHandler.runOnMain {
                        DownLoadDialogHelper.getInstance().dissmisDownLoadDialog()
                    }
                    Log.d(TAG, "下载成功:localPath: $localPath")
                    // Reports the precomputed localFile, not the localPath argument passed to this
                    // callback.
                    downloadSingleFile.invoke(DownloadSingleFileInfo(4, localPath = localFile))
                }

                override fun onDownloadFailed(code: Int, msg: String?) {
                    ViewHandler.runOnMain {
                        DownLoadDialogHelper.getInstance().dissmisDownLoadDialog()
                    }
                    Log.d(TAG, "下载失败:code: $code,msg: $msg")
                    ToastUtils.showLongSafe("下载失败!$msg")
                    // A failure reuses type 3, the same type as progress, so callers must tell the
                    // two apart by code and msg; progress stays 0 here.
                    downloadSingleFile.invoke(DownloadSingleFileInfo(3, code, msg))
                }
            })
    }

    /**
     * 微课解压，解压成功的话，会接着批量下载视频
     */
    fun cwpUnZipDownload(localPath: String, callback: BatchDownloadFinishListener) {
        iBatchDownloadCallback = callback
        HLog.d(TAG, "---微课本地路径是localPath: $localPath")
        // 微课名称   xxx.cwp
        val name = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.lastIndexOf("."))
        HLog.d(TAG, "微课名称name:$name")
        //解压到下载目录下以名称 name 命名的文件夹
        val unzipPath = FilePathUtil.getDownLoadPath() + name
        HLog.d(TAG, "---微课解压本地路径是: $unzipPath")
        //解压标志文件 name.valid
        val validFile = File(unzipPath, "$name.valid")
        //校验解压文件是否被修改
        val isModified: Boolean = UnZipCwpUtil.getInstance().checkUnzipFolderModified(unzipPath)
        HLog.d(TAG, "解压文件是否有更改isModified：  $isModified")
        // Unzips again if the marker file is missing or the folder is reported modified; otherwise
        // the existing folder is reused and only the batch step runs.
        if (!validFile.exists() || isModified) {
            unzipCwpFile(localPath, unzipPath, validFile, object :OnUnZipCwpListener{
                override fun onUnZipCwpComplete(unzipPath: String?) {
                    batchDownload(unzipPath)
                }

                override fun onUnZipCwpProcess(progress: Int) {
                }
                // Deletes both the downloaded file and the unzip folder, so the next
                // downloadSingleFile call for the same URL finds no file and downloads it again.
                override fun onUnZipCwpError(path: String?, unzipPath: String?) {
                    ToastUtils.showShort("解压失败!")
                    HLog.d(TAG, "课件解压失败! path: $path unzipPath: $unzipPath")
                    iBatchDownloadCallback?.batchDownFinish(
                        CwpUnzipAndDownloadInfo(
                            1,
                            -1, "课件解压失败! path: $path unzipPath: $unzipPath", null
                        )
                    )
                    FileUtil.deleteDirectoryFile(path)
                    FileUtil.deleteDirectoryFile(unzipPath)
                }
            })
        } else {
            batchDownload(unzipPath)
        }
    }

    /**
     * 批量下载
     */
    private fun batchDownload(unzipPath: String?) {
        // A null or empty path is reported as an unzip failure (type 1) rather than as a download
        // failure.
        if (unzipPath.isNullOrEmpty()) {
            iBatchDownloadCallback?.batchDownFinish(
                CwpUnzipAndDownloadInfo(
                    1, -1, "课件解压失败! unzipPath: $unzipPath", null
                )
            )
            return
        }
        val videoUrlsList = CWPVideoUrlUtils.getVideoUrlsList(unzipPath)
        // Finding no videos counts as success: type 2 with code 0 and a null map, the same type a
        // finished batch reports.
        if (videoUrlsList == null || videoUrlsList.size == 0) {
            HLog.d(TAG, "没有视频下载任务 unzipPath:$unzipPath")
            iBatchDownloadCallback?.batchDownFinish(
                CwpUnzipAndDownloadInfo(
                    2, 0, "", null
                )
            )
        } else {
            //开始批量下载
            startBatchDownloadIntentService(videoUrlsList)
        }
    }

    private fun startBatchDownloadIntentService(videoDownloadEntities: List<String>) {
        val intent = Intent()
        // The list must be an ArrayList at runtime, otherwise this cast throws ClassCastException.
        intent.putStringArrayListExtra("batch_download_urls", videoDownloadEntities as ArrayList<String>)
        intent.action = "batch_download_action"
        // Setting the package keeps the intent inside this app, and the service is resolved by the
        // action string.
        intent.setPackage(Utils.getContext().packageName)
        // The service answers with the batch messages.
        ContextMessage.addMessageListener(messageListener)
        // The service is started only after the listener is registered, so a reply that comes
        // right away is not missed.
        Utils.getContext().startService(intent)
    }

    /**
     * 解压课件
     *
     * @param path        解压的文件
     * @param unzipPath   解压后的文件路径
     * @param validFile   校验文件
     * @param onUnZipCwpListener callback
     */
    private fun unzipCwpFile(
        path: String,
        unzipPath: String,
        validFile: File,
        onUnZipCwpListener: OnUnZipCwpListener?
    ) {
        UnZipCwpUtil.getInstance().unZip(path, unzipPath,
            object : UnZipCwpUtil.UnZipCwpObserver {
                override fun onUnZipCwpProcess(progress: Int) {
                    onUnZipCwpListener?.onUnZipCwpProcess(progress)
                }

                override fun onUnZipCwpComplete(unzipPath: String) {
                    HLog.d(TAG, "解压后的目录: $unzipPath")
                    //创建解压标志文件
                    XHFileUtil.createOrExistsFile(validFile)
                    onUnZipCwpListener?.onUnZipCwpComplete(unzipPath)
                }

                override fun onUnZipCwpError() {
                    HLog.d(TAG, "解压失败")
                    //解压失败，删除文件
                    FileUtil.deleteFile(unzipPath)
                    // Removing the marker makes the next cwpUnZipDownload call unzip again; the
                    // caller's error handler then deletes the file and folder a second time.
                    XHFileUtil.deleteFile(validFile)
                    onUnZipCwpListener?.onUnZipCwpError(path, unzipPath)
                }
            })
    }

    /**
     * code and msg are set only for failures, localPath only for type 4, and progress only for
     * progress events; every other field keeps its default.
     */
    data class DownloadSingleFileInfo(
        var type: Int,         // 下载结果类型  1 开始下载   3.下载中或下载失败  4.下载成功
        var code: Int = 0,     //code  正常是0 ，其他的异常状态
        var msg: String? = "",   //消息
        var localPath: String = "", //本地路径
        var progress: Int = 0
    )

    //解压及批量下载回调
    data class CwpUnzipAndDownloadInfo(
        var type: Int,         // 结果类型  1 课件解压失败  2 批量下载结束  3 批量下载失败
        var code: Int,     //code  正常是0 ，其他的异常状态
        var msg: String,   //消息
        var localPathMap: Map<String, String>?  //本地的下载路径
    )



    /**
     * 监听回调
     */
    interface OnUnZipCwpListener {
         fun onUnZipCwpProcess(progress: Int)
         fun onUnZipCwpComplete(unzipPath: String?)
         fun onUnZipCwpError(path: String?, unzipPath: String?)
    }

    /**
     * Receives type 1 for a failed unzip or empty path, type 2 for a finished batch or no videos,
     * and type 3 for a failed batch.
     */
    interface BatchDownloadFinishListener {
        fun batchDownFinish(info:CwpUnzipAndDownloadInfo)
    }

    /**
     * After this, results of an unzip still running are dropped through the null-safe calls, and a
     * later batch start registers the listener again.
     */
    fun clear() {
        iBatchDownloadCallback = null;
        ContextMessage.removeMessageListener(messageListener)
    }


}
