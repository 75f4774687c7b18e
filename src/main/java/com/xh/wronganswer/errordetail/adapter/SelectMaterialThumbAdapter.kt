/*
 * Shows material thumbnails, loading each item's image center-cropped and marking as selected the
 * row whose bean equals mCurrErrorDetailBean.
 */
package com.xh.wronganswer.errordetail.adapter

import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class SelectMaterialThumbAdapter(data: MutableList<ErrorDetailBean>?) :
    BaseQuickAdapter<ErrorDetailBean, BaseViewHolder>(R.layout.layout_item_select_material_thumb, data) {

    /**
     * Read only when a row binds, so changing it updates shown rows only after they rebind.
     * Matching uses data-class equality, so any bean with the same six field values counts as
     * current.
     */
    var mCurrErrorDetailBean: ErrorDetailBean? = null

    override fun convert(holder: BaseViewHolder, item: ErrorDetailBean) {
        val ivThumb = holder.getView<ImageView>(R.id.iv_thumb)
        SmartGlideUtil.loadImage(item.imageUrl, ivThumb, ImageView.ScaleType.CENTER_CROP)
        holder.getView<ConstraintLayout>(R.id.cl_item_select_material_thumb)
            .setSelected(item == mCurrErrorDetailBean)
    }
}
