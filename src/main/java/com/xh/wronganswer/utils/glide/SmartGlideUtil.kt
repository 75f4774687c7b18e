/*
 * Loads network images through Glide as bitmaps and hands them to an ImageView, a circular
 * drawable or an ILoadResultObserver, and copies a downloaded image to a temporary file. Each
 * loader logs the current activity (or the app context when none exists), builds a request with
 * the morentupian placeholder, and attaches a CommonRequestListener or a custom target that
 * decides where the bitmap ends up. getImgCachePath runs in two stages: Glide downloads the file
 * into its own cache on a worker thread, then the file is copied and its path is returned on the
 * main thread. The only shared state is TAG.
 */
package com.xh.wronganswer.utils.glide

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import com.xh.common.base.AppManager
import com.xh.common.log.HLog
import com.xh.common.util.Utils
import com.xh.common.util.ViewHandler
import com.xh.wronganswer.utils.record.RecordCwpManager
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.XHFileUtil
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread

/**
 *  图片加载工具类
 */

object SmartGlideUtil {
    internal val TAG = "SmartGlideUtil"
    /**
     * 加载网络图片
     * @param url 网络加载路径
     * @param imageView  展示的imageView
     * @param scaleType  展示方式
     */
    fun loadImage(url: String, imageView: ImageView, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_INSIDE) {
        // This context appears only in the log line; the request is bound to Utils.getContext(),
        // so it follows the application lifecycle rather than an activity's.
        var context = AppManager.getAppManager().currentActivity() ?: Utils.getContext()
        HLog.d(TAG, "$context loadImage1: url=$url")
        val builder = Glide.with(Utils.getContext()).load(url).asBitmap().placeholder(R.drawable.morentupian)
                .error(R.drawable.morentupian)
        builder.listener(CommonRequestListener(object : ILoadResultObserver {
            override fun onLoadSuccess(resource: Bitmap?, vararg otherTags: Any?) {
                imageView.scaleType = scaleType
                imageView.setImageBitmap(resource)
            }

            override fun onLoadFailed(errorMsg: String?) {
            }
        }))
        // The target is not the imageView, so the bitmap reaches the view only through
        // onLoadSuccess above, which also applies scaleType first.
        builder.into(CommonCustomTarget())
    }

    /**
     * Unlike loadImage, this passes imageView to into(), so Glide sets the bitmap itself and the
     * listener only changes scaleType.
     */
    fun loadImage2(url: String, imageView: ImageView, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_INSIDE) {
        var context = AppManager.getAppManager().currentActivity() ?: Utils.getContext()
        HLog.d(TAG, "$context loadImage1: url=$url")
        val builder = Glide.with(Utils.getContext()).load(url).asBitmap().placeholder(R.drawable.morentupian)
                .error(R.drawable.morentupian)
        builder.listener(CommonRequestListener(object : ILoadResultObserver {
            override fun onLoadSuccess(resource: Bitmap?, vararg otherTags: Any?) {
                imageView.scaleType = scaleType
            }

            override fun onLoadFailed(errorMsg: String?) {
            }
        }))
        builder.into(imageView)
    }

    /**
     * 加载网络图片
     * 圆形
     * @param url 网络加载路径
     * @param imageView  展示的imageView
     * @param defaultImg  默认图片
     */
    fun loadImageCircle(url: String, imageView: ImageView,defaultImg: Int) {
        val context = AppManager.getAppManager().currentActivity() ?: Utils.getContext()
        HLog.d(TAG, "$context loadImage1: url=$url")
        // Overriding onResourceReady without calling super means only the circular drawable is
        // ever set, not the raw bitmap.
        Glide.with(context).load(url)
                .asBitmap().placeholder(defaultImg).into(object : BitmapImageViewTarget(imageView) {
            public override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource)
                // setCircular makes the corner radius half of the bitmap's smaller side; for a
                // 200x100 bitmap that is a radius of 50.
                circularBitmapDrawable.setCircular(true)
                imageView.setImageDrawable(circularBitmapDrawable)
            }
        })

    }

    /**
     *  @param url 加载路径
     *  @param transformation 转换图片
     *  @param observer 加载回调，若要给imageview设置bitmap，需要继承ILoadResultObserver，重载onLoadSuccess
     *  @param tag 区分同一个界面同一种类型的数据，比如需要区分广告的文章类型时，广告1加载好之后，在广告2的回调中不进行处理
     */
    fun loadImage(url: String, transformation: BitmapTransformation?, observer: ILoadResultObserver?, tag: Int = 0) {

        // With an empty url, nothing is requested and the observer is never called.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val context = AppManager.getAppManager().currentActivity() ?: Utils.getContext()
        HLog.d(TAG, "$context loadImage2: url=$url")

        val builder = Glide.with(context).load(url)
                .asBitmap().placeholder(R.drawable.morentupian).error(R.drawable.morentupian)
        if (transformation != null) {
            builder.transform(transformation)
        }
        //缓存源资源
        builder.diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).dontAnimate()
        //添加监听器
        builder.listener(CommonRequestListener(observer, tag))
        builder.into(CommonCustomTarget())
    }

    /**
     * 获取图片缓存文件路径
     * @param url 网络加载路径
     * @param returnCache  返回拷贝图片的路由
     */
    fun getImgCachePath(url: String, returnCache: (String) -> Unit) {
        //先获取文件到glide的缓存文件，然后拷贝到新建路径
        val target: FutureTarget<File> = Glide.with(Utils.getContext()).load(url).
            downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        //开启子线程
        thread {
            try {
                // get() blocks until Glide finishes the download, which is why this runs off the
                // main thread; a failed download throws into the catch below.
                val cacheFile: File = target.get()
                //源文件
                var sourceFile = cacheFile.absolutePath
                //目标文件
                var destFile: String = RecordCwpManager.getRecordBaseTempPath() + File.separator + "img_temp.jpg"
                Log.d(TAG, "getImgCachePath: 原始路径： " + sourceFile)
                Log.d(TAG, "getImgCachePath: 新路径： " + destFile)
                val file = XHFileUtil.getFileByPath(sourceFile);
                val destFile2 = XHFileUtil.getFileByPath(destFile);
                // The false flag overwrites destFile2 rather than appending to it.
                val isSuccess = XHFileUtil.writeFileFromIS(destFile2, FileInputStream(file), false)
                Log.d(TAG, "getImgCachePath: isSuccess: " + isSuccess)
                // The callback always runs on the main thread, and an empty string means failure,
                // so callers only need to check for emptiness.
                ViewHandler.runOnMain {
                    if (!isSuccess){
                        destFile = ""
                    }
                    returnCache(destFile)
                }
            } catch (e: Exception) {
                // A failed download or copy on this thread reaches the caller as an empty path too.
                e.printStackTrace()
                // The catch posts to the main thread as well, so callers never receive the
                // callback on the worker thread.
                ViewHandler.runOnMain { returnCache("") }
            }
        }
    }
}
