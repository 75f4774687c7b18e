/*
 * Shows a row of category choices whose last entry is a fixed icon-only item. The other entries
 * switch between a coloured text badge and an icon, depending on whether they are the current
 * category. changeCategory picks the current category by tag id and redraws the list. The current
 * one shows its icon and ignores clicks, while the rest show their name and stay clickable.
 */
package com.xh.wronganswer.errordetail.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.errordetail.bean.CategorySelectBean
import com.xh.wronganswermodule.R

class SelectCategoryAdapter(data: MutableList<CategorySelectBean>?) :
    BaseQuickAdapter<CategorySelectBean, BaseViewHolder>(
        R.layout.wrong_answer_layout_item_select_category, data
    ) {

    var currCategorySelectBean: CategorySelectBean? = null

    override fun convert(helper: BaseViewHolder, item: CategorySelectBean) {
        // The last position is handled apart from its bean's selection state: it always shows its
        // image, hides the text badge and stays clickable.
        if (helper.layoutPosition == data.size - 1) {
            helper.setGone(R.id.iv_category_icon, false)
            helper.setGone(R.id.tv_category_icon, true)
            helper.setImageResource(R.id.iv_category_icon, item.imageRes)
            helper.itemView.isClickable = true
        } else {
            val ivCategoryIcon = helper.getView<ImageView>(R.id.iv_category_icon)
            val tvCategoryIcon = helper.getView<TextView>(R.id.tv_category_icon)

            ivCategoryIcon.setImageResource(item.imageRes)
            tvCategoryIcon.setBackgroundResource(item.backgroundRes)
            tvCategoryIcon.text = item.categoryName

            // Compared with ==, so the bean's equals decides which row counts as current.
            if (currCategorySelectBean == item) {
                helper.itemView.isClickable = false
                ivCategoryIcon.visibility = View.VISIBLE
                tvCategoryIcon.visibility = View.GONE
            } else {
                helper.itemView.isClickable = true
                ivCategoryIcon.visibility = View.GONE
                tvCategoryIcon.visibility = View.VISIBLE
            }
        }
    }

    //change category than check it
    fun changeCategory(newTagId: Int) {
        // Only the first bean with a matching tagId becomes current. With no match, the previous
        // selection and the display stay unchanged.
        for (item in data) {
            if (item.tagId == newTagId) {
                currCategorySelectBean = item
                notifyDataSetChanged()
                break
            }
        }
    }
}
