/*
 * A callback pair: onSuccess carries the saved file's Uri, onError carries nothing.
 */
package com.xh.common.widget.crop.callback

import android.net.Uri

/** The outcome of saving the cut-out picture of IMGCropImageView.startCrop: its file, or an error. */
interface IMGSaveCallback {
    fun onSuccess(uri: Uri)

    fun onError()
}
