/*
 * Gives Glide a bitmap target whose onResourceReady does nothing, so a request into it runs the
 * load and the bitmap is dropped here.
 */
package com.xh.wronganswer.utils.glide

import android.graphics.Bitmap
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/**
 * A target that only starts the load: the result reaches the view through the request listener.
 */
class CommonCustomTarget : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
    }
}
