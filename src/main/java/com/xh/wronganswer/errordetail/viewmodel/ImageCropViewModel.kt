/*
 * Holds the image lists for a crop-and-submit screen and runs a three-stage pipeline. First, the
 * existing local files are merged into new images by ScreenshotViewUtil. Next, those images are
 * batch-uploaded through UploadFileManager. Last, the returned online URLs are posted as a
 * question to the teacher endpoint. doZipImage picks where to resume by comparing list sizes
 * against mImagePathList, so a retry after a failed upload or post skips the stages already done.
 * The screen reads the outcome from teaCreateResult, which gets "成功" or "失败".
 */
package com.xh.wronganswer.errordetail.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.networkclient.HttpRequest
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import com.xh.wronganswer.errordetail.request.DetailRequestInterface
import com.xh.wronganswer.errordetail.utils.ScreenshotViewUtil
import com.xh.wronganswer.errordetail.weiget.ImageCropView
import com.xh.wronganswer.utils.UploadFileManager
import com.xh.xhcore.common.util.XHFileUtil
import java.util.Locale

class ImageCropViewModel : ViewModel() {
    val mImagePathList = MutableLiveData<List<String>>() //原始图片list
    var mRoomId = 0L
    var taskId = 0L
    /**
     * Cropped paths, index-aligned with mImagePathList: doCropImage replaces one slot and
     * removeImagePath drops the same index from both lists.
     */
    val mCropImagePathList = MutableLiveData<List<String>>()
    /**
     * Filled by doConvert2webp in the converter's result order and cleared by doZipImage before a
     * fresh conversion.
     */
    val mUploadImagePathList = MutableLiveData<MutableList<String>>() // 待上传至文件服务器的图片list
    /**
     * Online URLs from the batch upload; when its size equals mImagePathList's, only the question
     * post is left to do.
     */
    var mFileServiceImagePathList = MutableLiveData<MutableList<String>>()
    /**
     * Set to "成功" only on a 200 response to the post, and to "失败" when any stage fails.
     */
    var teaCreateResult: MutableLiveData<String> = MutableLiveData()

    /**
     * Example with 3 originals: 3 URLs means only the post is repeated; 3 converted files but
     * fewer URLs means the upload is repeated; otherwise both lists are cleared and the caller's
     * conversion callback runs. If both compared values are still null, null == null takes the
     * first branch.
     */
    fun doZipImage(needConvert2webp: () -> Unit) {
        CommonDialogHelper.getInstance().showProgress(true)
        if (mFileServiceImagePathList.value?.size == mImagePathList.value?.size) {// 都已经上传到文件服务器
            startUploadTeaQuestion()
        } else if (mUploadImagePathList.value?.size == mImagePathList.value?.size) {//2 有图片未上传到文件服务器 或者上传失败
            doUploadFileService()
        } else {
            mFileServiceImagePathList.value?.clear()///重新生成压缩图片 清零
            mUploadImagePathList.value?.clear()
            needConvert2webp()//得到压缩webp格式的图片
        }

    }

    /**
     * 上传老师端题目
     */
    fun startUploadTeaQuestion() {
        // Fills the template with room id, user id and task id, in that order.
        val req = String.format(Locale.getDefault(), DetailRequestInterface.TEA_UPLOAD_QUESTION, mRoomId, UserBasicsBean.mUserId, taskId)
        Log.d(TAG, "老师端-上传题目 请求url=$req")
        val list = ArrayList<UploadQuestionReqBean>()
        // One request entry per online URL, in the same order as the upload result.
        mFileServiceImagePathList.value?.forEach { onlineUrl ->
            list.add(UploadQuestionReqBean("", "", "2", onlineUrl))
        }
        Log.d(TAG, "老师端-上传题目  参数list:  $list")
        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.POST, req, list, object : BaseRequestCallBack<BaseResultBean<List<QuestionDetailBean>>>() {
            override fun successCallBack(resultBean: BaseResultBean<List<QuestionDetailBean>>?) {
                // A retry from doZipImage comes here with its progress still shown.
                CommonDialogHelper.getInstance().hideProgress()
                // Only code 200 counts as success; any other code marks failure and shows the
                // server's msg.
                if (resultBean?.code == 200) {
                    teaCreateResult.value = "成功"
                } else {
                    teaCreateResult.value = "失败"
                    ToastUtils.showShort(resultBean?.msg.toString())
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                teaCreateResult.value = "失败"
                ToastUtils.showShort(msg.toString())
            }
        })
    }

    /**
     * Collects, in view order, the paths of crop views whose file exists, hands them to
     * ScreenshotViewUtil, and on a result stores the converted paths and chains straight into the
     * upload.
     */
    fun doConvert2webp(imgCropImageViewList: MutableList<ImageCropView>) {
        val size = imgCropImageViewList.size
        val localImgPathList = mutableListOf<String>()
        for (i in 0 until size) {
            val cropView = imgCropImageViewList[i]
            if (XHFileUtil.isFileExists(cropView.mImagePath)) {
                localImgPathList.add(cropView.mImagePath!!)
            }
        }

        // With no file left no load would start and the callback below would never come.
        if (localImgPathList.isEmpty()) {
            CommonDialogHelper.getInstance().hideProgress()
            teaCreateResult.value = "失败"
            return
        }
        ScreenshotViewUtil.saveBitmapToFullScreenBitmap(localImgPathList) { result ->
            CommonDialogHelper.getInstance().hideProgress()
            if (result == null) {
                teaCreateResult.value = "失败"
                return@saveBitmapToFullScreenBitmap
            }
            // Entries are read by position, with keyAt giving the key for get, and each one is
            // inserted at index i, so after a cleared list the order follows the result's
            // positions.
            val size = result.size()
            for (i in 0 until size) {
                val keyIndex = result.keyAt(i)
                // LiveData starts out null, so the list is created on first use.
                if (mUploadImagePathList.value == null) {
                    mUploadImagePathList.value = mutableListOf()
                }
                mUploadImagePathList.value!!.add(i, result.get(keyIndex))
            }
            doUploadFileService()
        }
    }

    /**
     * A successful crop replaces slot currentItem of mCropImagePathList and then runs
     * cropSuccessInvoke; a failed crop only logs and leaves the list unchanged.
     */
    fun doCropImage(imageCropView: ImageCropView, currentItem: Int, cropSuccessInvoke: () -> Unit) {
        imageCropView.startCropImage(object : ImageCropView.OnCropImageListener {
            override fun onStartCrop() {
                CommonDialogHelper.getInstance().showProgress(true)
            }

            override fun onCropSuccess(imageLocalPath: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                // A copy is built so that setting the value publishes a new list instead of
                // mutating the one observers already hold.
                val list = mutableListOf<String>()

                list.addAll(mCropImagePathList.value!!)

                list[currentItem] = imageLocalPath!!
                mCropImagePathList.value = list
                cropSuccessInvoke.invoke()
            }

            override fun onCropFailed(msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                HLog.d(TAG, "裁剪失败： $msg")
                //剪切失败
            }
        })
    }

    /**
     * A batch success stores the URLs and goes on to the post, which hides the progress; a failure
     * hides the progress, shows a toast and marks "失败".
     */
    private fun doUploadFileService() {
        UploadFileManager.getInstance().batchUpload(mUploadImagePathList.value, object : UploadFileManager.UploadFileResultObserver {
            override fun onBatchSuccessCallBack(onlineFilePathList: MutableList<String>?) {
                HLog.d(TAG, "上传文件服务成功：$onlineFilePathList")
                mFileServiceImagePathList.value = onlineFilePathList
                startUploadTeaQuestion()
            }

            override fun onFailedCallBack(reqFlag: String?, errorCode: Int, errorStr: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                ToastUtils.showShort("上传文件服务器失败！ code:$errorCode errorMsg: $errorStr")
                HLog.d(TAG, "上传文件服务失败： $errorStr  code: $errorCode")
                teaCreateResult.value = "失败"
            }

        }, false)
    }

    /**
     * 根据下标删除对应图片信息
     */
    fun removeImagePath(currentItem: Int) {
        // (size ?: 0) > currentItem guards the index: with 3 items, currentItem 3 is skipped and
        // currentItem 2 removes the last one.
        if (!Utils.isListEmpty(mImagePathList.value) && (mImagePathList.value?.size ?: 0 > currentItem)) {
            val list = mutableListOf<String>()
            list.addAll(mImagePathList.value!!)
            list.removeAt(currentItem)
            mImagePathList.value = list
        }
        // The same index is removed from the cropped list so it stays aligned with the originals.
        if (!Utils.isListEmpty(mCropImagePathList.value) && (mCropImagePathList.value?.size ?: 0 > currentItem)) {
            val list = mutableListOf<String>()
            list.addAll(mCropImagePathList.value!!)
            list.removeAt(currentItem)
            mCropImagePathList.value = list
        }
    }

    companion object {
        private const val TAG = "ImageCropViewModel"
    }


}
