/*
 * Bridges Glide load results to an optional ILoadResultObserver. Failures are logged and reported
 * with the exception message, or an empty string when there is none, on the calling thread.
 * Successes are posted to the main thread with the extra tags passed through. Both callbacks
 * return false, so Glide still carries out its normal handling of the target.
 */
package com.xh.wronganswer.utils.glide

import android.graphics.Bitmap

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.xh.common.log.HLog
import com.xh.common.util.ViewHandler

/**
 * <Pre>
 *
 * Glide Common http request listener.
 *
</Pre> */
class CommonRequestListener(
    //为空的话则不回调加载结果
    private val loadResultObserver: ILoadResultObserver?, private vararg val otherTags: Any
) : RequestListener<String?, Bitmap?> {

    private val TAG = "CommonRequestListener"

    override fun onException(
        e: Exception?,
        model: String?,
        target: Target<Bitmap?>?,
        isFirstResource: Boolean
    ): Boolean {
        val errorMsg = e?.message ?: ""
        HLog.d(TAG, "onException: e=$errorMsg model=$model isFirstResource=$isFirstResource")
        loadResultObserver?.onLoadFailed(errorMsg)
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: String?,
        target: Target<Bitmap?>?,
        isFromMemoryCache: Boolean,
        isFirstResource: Boolean
    ): Boolean {
        ViewHandler.runOnMain {
            // otherTags are spread so the observer receives them as its own varargs.
            loadResultObserver?.onLoadSuccess(resource, *otherTags)
        }
        return false
    }
}
