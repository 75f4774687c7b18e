/*
 * Starts the external recorder app (the component named by CWP_MAKER_PACKAGE and CWP_MAKER_CLASS),
 * receives its result, uploads the recording and reports back to a single listener. enterCwpRecord
 * registers a fresh RecordFinishReceiver and launches the recorder. It passes the broadcast action
 * the recorder should answer on, plus the caller's JSON. When that broadcast arrives, the receiver
 * calls endRecord. endRecord unregisters the receiver, uploads the local file and, on success,
 * moves the file into the download directory. Every outcome ends in sendFinishMessage, which
 * reaches recordFinishListener only if one was set.
 */
package com.xh.wronganswer.utils.record

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.FileUtil
import com.xh.common.util.GsonUtil
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.wronganswer.errordetail.bean.MicroCourseFinishBean
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.utils.AppUtil
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.UploadFileManager
import com.xh.xhcore.common.util.XHAppUtil

import java.io.File

object RecordCwpManager {
    const val CWP_MAKER_PACKAGE = "com.xuehai.cwpmaker"
    const val CWP_MAKER_CLASS = "com.xuehai.cwpmaker.MainActivity"
    const val COURSE_EXTRA_DATA = "course_extra_data"
    const val RECORD_TEMP = "record"
    const val IMG_TEMP = "img_temp"
    const val PDF_TEMP = "pdf_temp"

    /**
     * The action is prefixed with the host app's package name. The same string is both the filter
     * in register and the value sent to the recorder under RECORD_RECEIVER_ACTION_TYPE, so the two
     * must stay identical.
     */
    val RECORD_RECEIVER_ACTION = XHAppUtil.getPackageName() + ".record.finish_receiver"
    const val RECORD_RECEIVER_ACTION_TYPE = "upload_broadcast_receiver"
    const val STICKY_BROADCAST = "courseware_sticky_broadcast"

    /**
     * Only one slot: addRecordFinishListener overwrites it. While it is null, every result built
     * by sendFinishMessage is dropped.
     */
    var recordFinishListener: RecordFinishListener? = null;
    /**
     * Non-null from register until endRecord unregisters it, which means a recording result is
     * still pending.
     */
    var recordFinishReceiver: RecordFinishReceiver? = null;

    fun addRecordFinishListener(listener: RecordFinishListener?) {
        recordFinishListener = listener
    }

    fun getRecordBaseTempPath(): String {
        // Calls initHideDirectory on the path before returning it, so callers get the same path
        // every time, under the base path plus "record".
        val path = FilePathUtil.getXueHaiFileBasePath() + File.separator + RECORD_TEMP
        FileUtil.initHideDirectory(path)
        return path
    }

    private fun register() {
        // A recording started before and never finished leaves its receiver: only one listens.
        recordFinishReceiver?.let { Utils.getContext().unregisterReceiver(it) }
        recordFinishReceiver = RecordFinishReceiver()
        val intentFilter = IntentFilter(RECORD_RECEIVER_ACTION)
        Utils.getContext().registerReceiver(recordFinishReceiver, intentFilter)
    }

    const val COURSEWARE_TYPE_IMAGE = "IMAGE"
    const val COURSEWARE_TYPE_PDF = "PDF"
    const val COURSEWARE_TYPE_COURSE = "COURSE"

    const val COURSEWARE_TYPE_NONE = "NONE"
    const val COURSEWARE_TYPE_PPT = "PPT"

    /**
     * 进入录课宝录制微课，录制完成后由 RecordFinishReceiver 接收结果并上传
     */
    fun enterCwpRecord(imgPath: String, taskType: String, json: String) {
        // When the recorder is missing, only a toast is shown: no receiver is registered and the
        // listener is never called.
        if (AppUtil.isAppInstalled(Utils.getContext(), CWP_MAKER_PACKAGE)) {
            // Registering before startActivity means the result broadcast cannot arrive before
            // anyone listens for it.
            register()
            // The receiver only logs this tag; it does not affect what the receiver does.
            RecordFinishReceiver.setStartTag(Pair("录制微课", System.currentTimeMillis().toString()))
            val intent = Intent()
            intent.component = ComponentName(CWP_MAKER_PACKAGE, CWP_MAKER_CLASS)
            val bundle = Bundle()
            bundle.putString("path", imgPath)
            bundle.putBoolean("extra_video", false)
            // Used only in the log line below; an empty path logs an empty string instead of a
            // boolean.
            val isExist = if (TextUtils.isEmpty(imgPath)) "" else File(imgPath).exists()
            Log.d("RecordManager", "enterImmediate: imgPath = " + imgPath + " isStartVideo = " + false + " exist = " + isExist);
            bundle.putString("courseware_type", taskType);
            bundle.putString(RECORD_RECEIVER_ACTION_TYPE, RECORD_RECEIVER_ACTION)
            // RecordFinishReceiver reads this same key from the returned intent and removes the
            // sticky broadcast when it is true.
            bundle.putBoolean(STICKY_BROADCAST, true)

            bundle.putString(COURSE_EXTRA_DATA, json)
            intent.putExtras(bundle)
            // NEW_TASK lets the recorder start in its own task, and CLEAR_TASK drops whatever that
            // task already held, so recording always starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            ContextMessage.getTopActivity().startActivity(intent)
        } else {
            ToastUtils.showLongSafe("请先安装录课宝")
        }
    }

    interface RecordFinishListener {
        fun recordFinish(microCourseFinishBean: MicroCourseFinishBean)
    }

    /**
     * Called from RecordFinishReceiver.onReceive with the renamed file paths, the duration from
     * the broadcast and the JSON passed in at enterCwpRecord.
     */
    fun endRecord(path: String?, videoPath: String?, time: Long, json: String?) {
        CommonDialogHelper.getInstance().showProgress()
        ToastUtils.showLongSafe("微课上传中...")
        // Unregistering here means repeated result broadcasts are ignored until enterCwpRecord
        // registers a new receiver.
        recordFinishReceiver?.let {
            Utils.getContext().unregisterReceiver(it)
            recordFinishReceiver = null
        }
        val localPath = path
        // An empty path reports failure with a null bean, so the listener gets no JSON data back.
        if (TextUtils.isEmpty(localPath)) {
            HLog.d("RecordCwpManager", "录课宝返回微课本地路径为空")
            ToastUtils.showLongSafe("微课路径为空!")
            CommonDialogHelper.getInstance().hideProgress()
            sendFinishMessage(false, "失败：localPath为空!", null);
            return
        }
        UploadFileManager.getInstance().singleUpload(localPath,
                object : UploadFileManager.UploadFileResultObserver {
                    override fun onBatchSuccessCallBack(onlineFilePathList: List<String>?) {
                        HLog.d("RecordCwpManager", "微课上传成功onlineFilePathList：$onlineFilePathList")
                        // Only the first returned URL is used, because singleUpload sends one
                        // file.
                        val onlineUrl = onlineFilePathList?.get(0)
                        if (onlineUrl == null || onlineUrl.isEmpty()) {
                            HLog.d("RecordCwpManager", "失败：onlineUrl为空! onlineUrl：$onlineUrl");
                            // Failure results carry tempLocalPath so the listener still knows
                            // where the unuploaded file is.
                            val microCourseJsonBean: MicroCourseJsonBean = GsonUtil.fromJson(MicroCourseJsonBean::class.java,
                                    json)
                            microCourseJsonBean.duration = time
                            microCourseJsonBean.tempLocalPath = path
                            sendFinishMessage(false, "失败：onlineUrl为空!", microCourseJsonBean);
                        } else {
                            // The moved path that is returned is not used. The bean carries the
                            // online URL, not the new local path.
                            move2MicroFile(localPath, onlineUrl)
                            val microCourseJsonBean: MicroCourseJsonBean = GsonUtil.fromJson(MicroCourseJsonBean::class.java,
                                    json
                            )
                            microCourseJsonBean.duration = time
                            microCourseJsonBean.url = onlineUrl
                            sendFinishMessage(true, "", microCourseJsonBean);
                            HLog.d(
                                    "RecordCwpManager",
                                    "微课上传成功url： $onlineUrl , json：$json , 微课时长：$time ,videoPath: $videoPath"
                            )
                        }
                    }

                    override fun onFailedCallBack(reqFlag: String?, errorCode: Int, errorStr: String?) {
                        ToastUtils.showShort("微课上传失败...")
                        Log.d("RecordCwpManager", "onFailedCallBack: 微课上传失败: errmsg: $errorStr");
                        val microCourseJsonBean: MicroCourseJsonBean = GsonUtil.fromJson(MicroCourseJsonBean::class.java,
                                json
                        )
                        microCourseJsonBean.duration = time

                        microCourseJsonBean.tempLocalPath = path
                        sendFinishMessage(false,  "上传失败：$errorStr", microCourseJsonBean);
                    }
                }, false
        );
    }

    fun move2MicroFile(filePath: String?, fileOnlineUrl: String): String {
        if (TextUtils.isEmpty(filePath)) {
            return ""
        }
        val fileName = fileOnlineUrl.substring(fileOnlineUrl.lastIndexOf("/") + 1)
        val destPath: String = FilePathUtil.getDownLoadPath() + File.separator + fileName
        FileUtil.moveFile(filePath, destPath)
        return destPath
    }

    private fun sendFinishMessage(isSuccess: Boolean, msg: String, microCourseJsonBean: MicroCourseJsonBean?) {
        // With no listener registered the result is built nowhere and lost.
        recordFinishListener?.let {
            val microCourseFinishBean = MicroCourseFinishBean(isSuccess, msg ?: "", microCourseJsonBean)
            it.recordFinish(microCourseFinishBean)
        }
    }
}
