/*
 * Declares the two callbacks a load reports to: a bitmap, possibly null, with any extra tags, or
 * an error message.
 */
package com.xh.wronganswer.utils.glide

import android.graphics.Bitmap

/**
 * Result of a Glide load; otherTags are the tags given to CommonRequestListener.
 */
interface ILoadResultObserver {
    fun onLoadSuccess(resource: Bitmap?, vararg otherTags: Any?)

    fun onLoadFailed(errorMsg: String?)
}
