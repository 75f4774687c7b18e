/*
 * A callback pair: onSuccess carries the cut-out bitmap, onError carries nothing.
 */
package com.xh.common.widget.crop.callback

import android.graphics.Bitmap

/** The outcome of IMGCropImageView.startCrop: the cut-out picture, or an error. */
interface IMGCropCallback {
    fun onSuccess(bitmap: Bitmap)

    fun onError()
}
