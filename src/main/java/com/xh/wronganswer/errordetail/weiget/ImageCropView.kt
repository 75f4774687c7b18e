/*
 * Shows a picture file scaled to the view's size and turned upright, and runs the inherited crop
 * flow on it. startCropImage creates a target file, tells the listener and starts the crop with
 * this view as both callbacks. onSuccess(Uri) reloads the cropped file through initData, turns
 * cropping off and reports the path, while onError reports failure. mImagePath tracks the file on
 * screen and changes when a rotated copy is written. On every attach the parent's mExecutor field
 * is replaced by reflection.
 */
package com.xh.wronganswer.errordetail.weiget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import com.xh.common.log.HLog
import com.xh.common.util.AbstractRxAsyncTask
import com.xh.common.util.IMGFileUtils
import com.xh.common.util.ToastUtils
import com.xh.common.widget.crop.IMGCropImageView
import com.xh.common.widget.crop.callback.IMGCropCallback
import com.xh.common.widget.crop.callback.IMGSaveCallback
import com.xh.wronganswer.errordetail.utils.ScreenshotViewUtil
import com.xh.wronganswer.utils.BitmapUtil
import com.xh.wronganswer.utils.FilePathUtil
import java.io.File
import java.util.concurrent.Executors

class ImageCropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : IMGCropImageView(context, attrs, defStyleAttr), IMGCropCallback,
    IMGSaveCallback {
    /**
     * Set only by startCropImage; it receives the start, success and failure events of the latest
     * crop.
     */
    private var mOnCropImageListener: OnCropImageListener? = null
    /**
     * Path of the image on screen. After a rotated load it holds the newly saved copy, not the
     * path passed to initData.
     */
    var mImagePath: String? = ""

    fun initData(imagePath: String?) {
        // Posted so that getWidth and getHeight give the laid-out size used to sample the decode;
        // before layout they can be zero.
        post {
            mImagePath = imagePath
            // A missing or undecodable file leaves the page empty.
            val bitmap: Bitmap = ScreenshotViewUtil.decodeSampledBitmapFromFile(
                imagePath,
                getWidth(),
                getHeight()
            ) ?: return@post
            // The degree is read from the file at imagePath, and rotatingImageView turns the
            // decoded bitmap by it.
            val degree = readPictureDegree(imagePath)
            val rotatedBitmap = ScreenshotViewUtil.rotatingImageView(degree, bitmap)
            // A positive degree writes the rotated bitmap once at quality 100 as a
            // millisecond-timestamp .jpg, and that path becomes mImagePath. If the base path is
            // empty or the source file no longer exists, nothing is set on the view.
            if (degree > 0) {
                if (File(imagePath).exists()) {
                    val fileBasePath = FilePathUtil.getXueHaiFileBasePath()
                    if (!TextUtils.isEmpty(fileBasePath)) {
                        val imageName = System.currentTimeMillis().toString() + ".jpg"
                        BitmapUtil.saveBitmapFile(rotatedBitmap, fileBasePath, imageName, 100)
                        val newImagePath = fileBasePath + File.separator + imageName
                        setImageBitmap(rotatedBitmap)
                        setPhotoPath(newImagePath)
                        mImagePath = newImagePath
                    }
                }
            } else {
                // For a degree of zero or below, the original path is kept.
                setImageBitmap(rotatedBitmap)
                setPhotoPath(mImagePath)
            }
        }
    }

    private fun saveImage(degree: Int, rotatedBitmap: Bitmap) {
        if (degree != 0) {
            try {
                mImagePath = IMGFileUtils.createCropFile(".JPG").absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }
            object : AbstractRxAsyncTask<String>() {
                override fun call(): String {
                    ScreenshotViewUtil.savePhotoToSD(80, rotatedBitmap, mImagePath)
                    return ""
                }

                protected override fun onResult(result: String) {
                }
            }.execute()
        }
    }

    fun rotateImage() {
        rotateImage(RotateDegrees.ROTATE_M90D)
    }

    /**
     * The listener is replaced before file creation. If creation throws, a toast is shown,
     * onStartCrop is not called and no crop starts.
     */
    fun startCropImage(listener: OnCropImageListener?) {
        this.mOnCropImageListener = listener
        var uri: Uri? = null
        try {
            uri = Uri.fromFile(IMGFileUtils.createCropFile(".JPG"))
            HLog.d(TAG, "Uri: " + uri!!.path)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("文件创建失败！")
            HLog.d(TAG, "裁剪异常！ ")
            return
        }
        Log.d(TAG, "startCropImage: 开始裁剪 uri=" + uri)
        if (mOnCropImageListener != null) {
            mOnCropImageListener!!.onStartCrop()
        }

        // This view serves as both callbacks, so results return through the onSuccess and onError
        // overrides below.
        startCrop(uri, this, this)
    }

    /**
     * Only logged; the view is refreshed from the saved file in onSuccess(Uri).
     */
    override fun onSuccess(bitmap: Bitmap) {
        HLog.d(TAG, "裁剪成功 ")
    }

    override fun onSuccess(uri: Uri) {
        // initData posts its work, so the reload runs after the calls below. The listener gets
        // uri.path even if the reload later saves a rotated copy under another name.
        initData(uri.path)
        HLog.d(TAG, "onSuccess: 图片裁剪成功！")
        setCropEnabled(false)
        if (mOnCropImageListener != null) {
            mOnCropImageListener!!.onCropSuccess(uri.path)
        }
    }

    override fun onError() {
        ToastUtils.showShort("裁剪失败！")
        HLog.d(TAG, "裁剪失败！")
        if (mOnCropImageListener != null) {
            mOnCropImageListener!!.onCropFailed("图片裁剪失败!")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(TAG, "onAttachedToWindow: mExecutor被销毁了")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow: 重新设置mExecutor")
        // The parent's executor may have been shut down on detach, so give it a fresh one.
        try {
            // The lookup uses the runtime class's direct parent, and any exception is only logged.
            val field = javaClass.getSuperclass().getDeclaredField("mExecutor")
            field.isAccessible = true
            field.set(this, Executors.newSingleThreadExecutor())
        } catch (e: Exception) {
            Log.d(TAG, "onAttachedToWindow: 设置失败 ignore=" + e.message)
        }
    }

    /**
     * For one crop, onStartCrop comes first, then onCropSuccess with the cropped file path or
     * onCropFailed with a message.
     */
    interface OnCropImageListener {
        fun onStartCrop()
        fun onCropSuccess(imageLocalPath: String?)
        fun onCropFailed(msg: String?)
    }

    companion object {
        val TAG: String = "ImageCropView"
    }
}
