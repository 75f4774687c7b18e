/*
 * Takes a submission from picker to server: a one-off picker callback checks the count, the
 * pictures are copied into cache files, UploadFileManager uploads them as one batch, and
 * HomeModel.uploadStuAnswer posts their online paths. The progress dialog shown before the upload
 * is hidden on every outcome.
 */
package com.xh.wronganswerapp

import android.app.Activity
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.gson.Gson
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.ContextMessage
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.home.SubmitListener
import com.xh.wronganswer.home.UploadResultHandler
import com.xh.wronganswer.home.model.SubmitInfo
import com.xh.wronganswer.utils.UploadFileManager
import java.io.File

/**
 * The app's part of a student's submission (HomeModel.submitListener): the student picks pictures
 * with the system's picker, they are uploaded and posted as the task's topics; the room then
 * refreshes (ACTION_STU_SUBMIT_SUCCESS).
 */
object StuSubmitListener : SubmitListener {

    override fun onSubmit(activity: Activity, info: SubmitInfo) {
        // Declared before registering so the callback can unregister its own launcher, which frees
        // the key "stu_submit" for the next submission.
        var launcher: ActivityResultLauncher<String>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry
            .register("stu_submit", ActivityResultContracts.GetMultipleContents()) { uris ->
                launcher?.unregister()
                when {
                    // An empty list is a cancelled picker; with remainNum 2, three pictures give
                    // the toast and nothing is uploaded.
                    uris.isEmpty() -> {}
                    uris.size > info.remainNum -> ToastUtils.showShort("最多还能交${info.remainNum}题")
                    else -> upload(activity, info, uris)
                }
            }
        launcher.launch("image/*")
    }

    private fun upload(activity: Activity, info: SubmitInfo, uris: List<Uri>) {
        val paths = try {
            // The index keeps file names apart within one batch even when they share a
            // millisecond.
            uris.mapIndexed { index, uri ->
                val file = File(activity.cacheDir, "submit_${System.currentTimeMillis()}_$index.jpg")
                activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                file.absolutePath
            }
        } catch (e: Exception) {
            // Any failure, a null stream through !! included, stops the whole submission.
            ToastUtils.showShort("读取图片失败")
            return
        }
        CommonDialogHelper.getInstance().showProgress(false)
        UploadFileManager.getInstance().batchUpload(paths, object : UploadFileManager.UploadFileResultObserver {
            override fun onBatchSuccessCallBack(onlineFilePathList: List<String>) {
                // For example, paths [a, b] become [{"topicUrl":"a"},{"topicUrl":"b"}].
                val param = Gson().toJson(onlineFilePathList.map { mapOf("topicUrl" to it) })
                HomeModel.uploadStuAnswer(info.roomId, info.taskId, param, {
                    CommonDialogHelper.getInstance().hideProgress()
                    // Other codes and request errors both go to UploadResultHandler.
                    if (it.code == 200) {
                        ToastUtils.showShort("交题成功")
                        ContextMessage.sendMsg(CommonConstant.ACTION_STU_SUBMIT_SUCCESS, null)
                    } else {
                        UploadResultHandler(it)
                    }
                }, {
                    CommonDialogHelper.getInstance().hideProgress()
                    UploadResultHandler(it)
                })
            }

            // A failed upload never reaches uploadStuAnswer.
            override fun onFailedCallBack(reqFlag: String?, errorCode: Int, errorStr: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                ToastUtils.showShort("上传失败：$errorStr")
            }
        }, false)
    }
}
