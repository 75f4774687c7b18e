/*
 * Lets the user pick up to a fixed number of images from a grid of error-detail items, keeping the
 * picks in mSelectedImageList in the order they were chosen. convert hides the tag markers, shows
 * the selection overlay and numbers each selected item by its place in that list. Child clicks on
 * the overlay add or remove the item, then redraw the whole list so every badge number stays in
 * step.
 */
package com.xh.wronganswer.errordetail.adapter

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class SelectMaterialAdapter(
    private val isPrepareLesson: Boolean,
    data: MutableList<ErrorDetailBean>?
) :
    BaseQuickAdapter<ErrorDetailBean, BaseViewHolder>(
        R.layout.layout_item_select_material, data
    ) {

    /**
     * The index in this list is the number shown on each tile, so removing one pick renumbers the
     * later ones.
     */
    var mSelectedImageList = mutableListOf<ErrorDetailBean>()

    override fun convert(holder: BaseViewHolder, item: ErrorDetailBean) {
        SmartGlideUtil.loadImage(
            item.imageUrl,
            holder.getView(R.id.iv_student_thumbnail),
            ImageView.ScaleType.CENTER_CROP
        )
        holder.setGone(R.id.tv_typical_tag, true)
        holder.setGone(R.id.iv_doubt_tag, true)
        holder.setGone(R.id.iv_stroke_tag, true)
        holder.setGone(R.id.iv_wk_tag, true)
        val area = holder.getView<ConstraintLayout>(R.id.fl_select_click_area)
        area.visibility = View.VISIBLE
        area.isSelected = mSelectedImageList.contains(item)
        // Selected items show their 1-based order; an unselected item gets -1 + 1 = 0.
        holder.setText(R.id.tv_tag_is_select, (mSelectedImageList.indexOf(item) + 1).toString())
        holder.setText(
            R.id.tv_student_name,
            if (item.userId == UserBasicsBean.mUserId?.toInt()) "我的" else item.userName
        )
    }

    companion object {
        const val MAX_SELECTED_COUNT = 10
    }

    override fun setOnItemChildClick(view: View, position: Int) {
        super.setOnItemChildClick(view, position)
        if (view.id == R.id.fl_select_click_area) {
            val select = !view.isSelected
            if (select) {
                // Preparing a lesson allows 10 picks; otherwise 9.
                val maxCount = if (isPrepareLesson) MAX_SELECTED_COUNT else 9
                if (mSelectedImageList.size == maxCount) {
                    ToastUtils.showShort("最多可选${maxCount}张图片")
                    // Rebinding the row restores its overlay from the list, so the tile stays
                    // unselected.
                    notifyItemChanged(position)
                    return
                }

                view.isSelected = select
                mSelectedImageList.add(getItem(position))
                // A full refresh is used because numbering depends on the whole selection, not
                // just this row.
                notifyDataSetChanged()
            } else {
                view.isSelected = select
                // Later picks move up one place; for example, removing pick 2 of 3 makes the old
                // pick 3 show "2".
                mSelectedImageList.remove(getItem(position))
                notifyDataSetChanged()
            }
        }
    }
}
