/*
 * Image helpers for screenshots: decoding a file at reduced size, reading the EXIF rotation,
 * rotating, saving as PNG, and batch-shrinking a list of images into webp files. The batch method
 * loads each URL through SmartGlideUtil with its list index as a tag. It shrinks each bitmap on an
 * AbstractRxAsyncTask and collects the new paths in a SparseArray keyed by that index. Only the
 * task that completes the array calls back on the main thread. A failed or null load calls the
 * same callback with null instead. An empty input list starts no loads, so the callback is never
 * called.
 */
package com.xh.wronganswer.errordetail.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.SparseArray

import com.xh.common.convert.ConvertWebpTools
import com.xh.common.log.HLog
import com.xh.common.util.AbstractRxAsyncTask
import com.xh.common.util.ViewHandler
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.glide.CalculateBitmapUtils
import com.xh.wronganswer.utils.glide.ILoadResultObserver
import com.xh.wronganswer.utils.glide.SmartGlideUtil

import java.io.FileOutputStream
import java.io.IOException

object ScreenshotViewUtil {
    private val TAG = "ScreenshotViewUtil"

    /**
     * bitmap 缩放
     *
     * @param reqWidth  所需的宽度
     * @param reqHeight 所需的高度
     */
    fun decodeSampledBitmapFromFile(
        pathName: String?,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {
        // With inJustDecodeBounds the first decode only fills outWidth and outHeight and allocates
        // no pixels.
        val options = BitmapFactory.Options().apply{
            inJustDecodeBounds = true
        }
        //因为只是需要读下图片宽高
        BitmapFactory.decodeFile(pathName, options)
        // Calculate inSampleSize
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        HLog.d("xhhyj","before options.inSampleSize:"+options.inSampleSize)

        // Ratios above 3 are reduced by one. For example, 5000×5000 requested at 1000×1000 gives
        // 5, which becomes 4, while a ratio of 3 stays 3. The decoder itself rounds
        // non-power-of-two values down to a power of two.
        options.inSampleSize = if (options.inSampleSize > 3) options.inSampleSize - 1 else options.inSampleSize
        HLog.d("xhhyj","options.inSampleSize:"+options.inSampleSize)
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(pathName, options)
    }

    /**
     * 得到bitmap 缩放比例
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        return if ((height > reqHeight) || (width > reqWidth)){
            // Taking the smaller of the two rounded ratios keeps at least one side near its
            // requested size. For example, 4000×3000 requested at 1000×1000 gives min(3, 4) = 3.
            Math.min(Math.round(height.toFloat() / reqHeight), Math.round(width.toFloat() / reqWidth))


        } else 1
    }

    /**
     * 获取照片角度
     *
     * @param path 照片路径
     * @return 角度
     */
    fun readPictureDegree(path: String?): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path!!)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the three pure rotations map to an angle. Normal, flipped and transposed
            // orientations, and an unreadable file, all return 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 旋转图片
     */
    fun rotatingImageView(angle: Int,  bitmap: Bitmap): Bitmap {
        // Callers may get back the same instance they passed in, here and when rotation fails
        // below.
        if (angle == 0) {
            return bitmap
        }
        // 旋转图片 动作
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        // 创建新的图片
        var resizedBitmap: Bitmap? = null
        try {
            resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width,
                bitmap.height, matrix, true
            )
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        // If createBitmap ran out of memory, the unrotated original is returned rather than null.
        if (resizedBitmap == null) {
            resizedBitmap = bitmap
        }
        return resizedBitmap
    }

    /**
     * 将bitmap保存在SD卡
     */
    fun savePhotoToSD(qualityValue: Int, bitmap: Bitmap, fileName: String?): String?{

        // Returns null if the file cannot be opened or compress throws; otherwise it returns the
        // given file name. The stream is closed in both cases.
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(fileName)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        try {
            // PNG is lossless, so the platform ignores qualityValue here.
            bitmap.compress(Bitmap.CompressFormat.PNG, qualityValue, outStream)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                outStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return fileName
    }

    fun saveBitmapToFullScreenBitmap(
        oldImageUrlList: MutableList<String>,
        saveAndParseMapWebpSuccess: (newImageUrlList: SparseArray<String>?) -> Unit
    ){
        val newImageUrlList = SparseArray<String>()
        val size = oldImageUrlList.size
        // Shrinks by 0.05 per image. For example, 1 image gives 1.0 and 3 images give 0.9.
        val scale =
            (1.05f - size * 0.05f) //根据图片数量size来获取不同的缩小比例
        for (i in 0 until size) {
            val imageUrl = oldImageUrlList[i]
            // The loop index i is passed as the last argument and comes back as otherTags[0]. This
            // ties each result to its original position, even though loads and tasks can finish in
            // any order.
            SmartGlideUtil.loadImage(imageUrl, null, object : ILoadResultObserver {
                override fun onLoadSuccess(resource: Bitmap?, vararg otherTags: Any?) {
                if (resource == null) {
                    // Each null or failed image calls back with null; the array keeps no entry for
                    // that index.
                    saveAndParseMapWebpSuccess(null)
                    return;
                }
                val index = otherTags[0] as Int
                (object : AbstractRxAsyncTask<String>() {
                    override fun call(): String {
                        val oldWidth = resource.width
                        val oldHeight = resource.height

                        val wAndH = CalculateBitmapUtils.getImageMinFullScreenWidthAndHeight2(
                            scale,
                            oldWidth,
                                oldHeight
                        )
                        val newWidth = wAndH[0]
                        val newHeight = wAndH[1]
                        var newImageUrl = imageUrl
                        // When the computed size matches the original, the original URL is kept
                        // and no file is written.
                        if (newWidth != oldWidth || newHeight != oldHeight) {
                            var newBitmap: Bitmap = resource
                            // 目标尺寸小于原图时才缩小，否则使用原图
                            val scaleW = newWidth * 1.0f / oldWidth
                            val scaleH = newHeight * 1.0f / oldHeight
                            // One factor for both axes keeps the aspect ratio. For example, old
                            // 2000×1000 and target 1000×800 give scaleW 0.5 and scaleH 0.8, so the
                            // scale is 0.5 and the result is 1000×500. If neither factor is below
                            // 1, the bitmap is converted to webp at its original size.
                            val scale = kotlin.math.min(scaleW, scaleH)
                            if (scaleW < 1 || scaleH < 1) { //按照同样的比例缩放
                                newBitmap = ImageUtils.scale(
                                    newBitmap,
                                    (oldWidth * scale).toInt(),
                                    (oldHeight * scale).toInt()
                                )
                            }

                            newImageUrl = parseBitmapToWebp(100, newBitmap, index);
                        }
                        // The tasks run on different threads, so each puts and counts under one
                        // lock: whichever task fills the last index, and only it, delivers the
                        // complete list, on the main thread.
                        val isFull = synchronized(newImageUrlList) {
                            newImageUrlList.put(index, newImageUrl);
                            newImageUrlList.size() >= size
                        }
                        HLog.d(TAG, "call: index=$index newImageUrl=$newImageUrl");
                        if (isFull) {
                            ViewHandler.runOnMain {
                                saveAndParseMapWebpSuccess(newImageUrlList)
                            }

                        }

                        // The result travels through the callback above, so this value and
                        // onResult are not used.
                        return "";
                    }

                    override fun onResult(s: String?) {

                    }

                }).execute();
            }

                override fun onLoadFailed(errorMsg: String?) {
                    saveAndParseMapWebpSuccess(null)

                }

            },i)
        }

    }

    /**
     * 将bitmap 转化成 webp 格式
     */
     fun parseBitmapToWebp( qualityValue: Int, bitmap: Bitmap?,  index: Int):String {
        // The file name is built from the image index plus a time component, so files from the
        // same batch get distinct paths by index.
        val fileName = FilePathUtil.getFilePathWithTime(index, ".webp")
        ConvertWebpTools.getInstance().setConverListener(null).compress(bitmap, qualityValue, fileName)
        return fileName
    }
}
