/*
 * Shows a list of material images given as URL strings, each scaled to the list's inner width. The
 * width transformation reports the decoded size, which is then used to resize the image view; the
 * load observer then sets the bitmap. Each row's view is tagged with its URL, so both callbacks
 * can drop results that arrive after the row has been rebound to another item.
 */
package com.xh.wronganswer.errordetail.adapter

import android.util.Log
import android.graphics.Bitmap
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.utils.glide.BaseBitmapTransformation
import com.xh.wronganswer.utils.glide.ILoadResultObserver
import com.xh.wronganswer.utils.glide.ScaleBitmapByWidthTransformation
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class PreviewLiveMaterialAdapter(data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.wrong_answer_layout_item_preview_live_material,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val view = holder.getView<ImageView>(R.id.iv_material)
        // A recycled row may still get a late result of its earlier item; only this item's is used.
        view.setTag(R.id.iv_material, item)

        SmartGlideUtil.loadImage(
            item,
            ScaleBitmapByWidthTransformation(
                context, item, recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight,
                object : BaseBitmapTransformation.IOriginalBitmapLoadObserver {
                    override fun onOriginalWidthAndHeight(
                        originalWidth: Int,
                        originalHeight: Int,
                        decodeWidth: Int,
                        decodeHeight: Int
                    ) {
                        Log.d(
                            "PreviewLiveMaterialAdapter",
                            "onOriginalWidthAndHeight: originalWidth=$originalWidth originalHeight=$originalHeight decodeWidth=$decodeWidth decodeHeight=$decodeHeight"
                        )
                        // Resize the image view to the decoded size on the UI thread
                        view.post {
                            // The tag is checked again inside the posted block because the row may
                            // be rebound between posting and running.
                            if (view.getTag(R.id.iv_material) != item) return@post
                            // Reassigning layoutParams is what requests a new layout; changing
                            // fields on the existing object alone does not.
                            val layoutParams = view.layoutParams
                            layoutParams.width = decodeWidth
                            layoutParams.height = decodeHeight
                            view.layoutParams = layoutParams
                        }
                    }
                }
            ), object : ILoadResultObserver {
                override fun onLoadSuccess(resource: Bitmap?, vararg otherTags: Any?) {
                    if (view.getTag(R.id.iv_material) == item) view.setImageBitmap(resource)
                }

                // Failures are ignored, so the view keeps what it last showed.
                override fun onLoadFailed(errorMsg: String?) {
                }
            }
        )
    }
}
