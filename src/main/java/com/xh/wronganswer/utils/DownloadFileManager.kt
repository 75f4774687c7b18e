/*
 * Starts a download through HttpBaseDownload and relays its callback events to an optional
 * observer. These are: start, progress as a whole percent, the saved path together with the
 * caller's extra arguments on success, and the failure code and message. A null observer still
 * lets the download run but reports nothing.
 */
package com.xh.wronganswer.utils

import com.xh.common.http.HttpBaseDownload
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy

/**
 * Description 下载工具类
 */
object DownloadFileManager {

    /**
     * 进行文件下载
     * @param onlineUrl 下载的资源链接
     * @param localPath 本地存储的文件名路径
     * @param downloadFileObserver 下载监听（下载开始方便进行UI更新，下载成功和失败）
     * @param objectParameter 额外的需要传递的参数
     */
    fun downloadFile(onlineUrl: String,
                     localPath: String,
                     downloadFileObserver: DownloadFileObserver?,
                     vararg objectParameter: Any) {
        HttpBaseDownload.download(onlineUrl, localPath, true, object : HttpBaseDownload.BaseDownloadCallBack() {
            override fun beforeStart(downloadType: Int, downloadProxy: XHDownloadOkHttpProxy) {
                super.beforeStart(downloadType, downloadProxy)
                // The observer's flag is true only when the download type is 3.
                downloadFileObserver?.onStartDownload(3 == downloadType)
            }

            override fun onSuccess(savePath: String) {
                // Spread, so the observer's vararg holds the extra parameters themselves.
                downloadFileObserver?.onDownloadSuccess(savePath, *objectParameter)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                // The extra parameters are passed only on success, not on failure.
                downloadFileObserver?.onDownloadFailed(errorCode, errorMsg)
            }

            override fun onProgress(id: Int, total: Double, now: Double, jsonParam: String) {
                super.onProgress(id, total, now, jsonParam)
                // The percent is truncated: now 512 of total 2048 gives 25. A total of 0 gives a
                // non-finite Double, which toInt turns into 0 for NaN or Int.MAX_VALUE for
                // infinity.
                downloadFileObserver?.onDownloadProgress((now * 100 / total).toInt())
            }

        })
    }

    interface DownloadFileObserver {
        fun onStartDownload(isOutSide: Boolean)
        fun onDownloadSuccess(localPath: String, vararg objectParameter: Any?)
        fun onDownloadFailed(code: Int, msg: String?)
        fun onDownloadProgress(currentProgress: Int)
    }
}
