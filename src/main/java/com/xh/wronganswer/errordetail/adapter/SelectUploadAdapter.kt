/*
 * Binds a grid of image paths in which position 0 is always a take-photo tile and every later item
 * is a selectable thumbnail. Selection lives in mSelectedImageList, and its order gives each
 * selected thumbnail a 1-based number badge. Clicks on the select area add or remove the item, up
 * to maxSelectNum, and rebind the list. The last row gets extra bottom padding.
 */
package com.xh.wronganswer.errordetail.adapter

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

/**
 * @desc: 选择上传图片
 *
 *
 */
class SelectUploadAdapter(private val maxSelectNum: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_item_select_upload, data) {
    /**
     * Items are matched by string value, so duplicate paths share one selected state and one
     * badge.
     */
    var mSelectedImageList: MutableList<String> = ArrayList()

    override fun convert(holder: BaseViewHolder, item: String) {
        val selectClickContainer = holder.getView<ConstraintLayout>(R.id.fl_select_click_area)
        val thumbnailView = holder.getView<ImageView>(R.id.iv_student_thumbnail)
        // Position 0 shows the camera icon and hides the select area, whatever string it holds.
        if (holder.bindingAdapterPosition == 0) {
            selectClickContainer.visibility = View.GONE
            thumbnailView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            thumbnailView.setImageResource(R.drawable.image_take_photo_icon)
        } else {
            selectClickContainer.visibility = View.VISIBLE
            selectClickContainer.isSelected = mSelectedImageList.contains(item)
            // The badge is the index in the selection plus one: the second pick shows 2, and an
            // unselected item gives -1 plus 1, which is 0.
            holder.setText(
                R.id.tv_tag_is_select, (mSelectedImageList.indexOf(item) + 1).toString()
            )

            thumbnailView.scaleType = ImageView.ScaleType.CENTER_CROP
            SmartGlideUtil.loadImage2(
                item, holder.getView(R.id.iv_student_thumbnail), ImageView.ScaleType.CENTER_CROP
            )
        }

        //最后一个
        holder.getView<ConstraintLayout>(R.id.cl_item_content).setPadding(
            0,
            0,
            0,
            if (holder.bindingAdapterPosition == data.size - 1) Utils.getDimension(R.dimen.dp_78) else 0
        )
    }


    override fun setOnItemChildClick(v: View, position: Int) {
        // super runs first, so listeners still see the view's old selected state.
        super.setOnItemChildClick(v, position)
        if (v.id == R.id.fl_select_click_area) {
            val isSelected = !v.isSelected
            if (isSelected) {
                // At the cap the pick is refused, and the row is rebound so it stays unselected.
                if (mSelectedImageList.size == maxSelectNum) {
                    ToastUtils.showShort("最多可选${maxSelectNum}张图片")
                    notifyItemChanged(position)
                    return
                }
                v.isSelected = isSelected
                mSelectedImageList.add(getItem(position))
                notifyDataSetChanged()
                return
            }
            v.isSelected = isSelected
            mSelectedImageList.remove(getItem(position))
            // Every row is rebound because badges shift; for example, deselecting the first of
            // three picks turns 2 and 3 into 1 and 2.
            notifyDataSetChanged()
        }
    }
}
