/*
 * Renders a popup menu list with two row types: category rows showing an icon and text, and a
 * "more" row showing only text. Category rows get a rounded-top background when first, a
 * rounded-bottom background when last, and a plain one in between, so the rows together look like
 * one rounded card.
 */
package com.xh.wronganswer.errordetail.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.errordetail.bean.ExtendMenuItemBean
import com.xh.wronganswermodule.R

class ExtendMenuPopupAdapter(data: MutableList<ExtendMenuItemBean>?) :
    BaseMultiItemQuickAdapter<ExtendMenuItemBean, BaseViewHolder>(data) {

    companion object {
        private const val CATEGORY_TYPE = 0
        /**
         * Public, unlike CATEGORY_TYPE, so code outside this adapter can refer to the "more" type.
         */
        const val MORE_TYPE = 1
    }

    init {
        addItemType(CATEGORY_TYPE, R.layout.layout_item_category_extend)
        addItemType(MORE_TYPE, R.layout.layout_item_extend_menu_more)
    }

    override fun convert(helper: BaseViewHolder, item: ExtendMenuItemBean) {
        when (helper.itemViewType) {
            CATEGORY_TYPE -> {
                // The first row does not take clicks; every other category row does.
                helper.itemView.isClickable = helper.layoutPosition != 0
                helper.setText(R.id.tv_category_name, item.textString)
                helper.setImageResource(R.id.iv_category_icon, item.iconResId)

                // Position 0 is checked before the last-index branch, so a one-item list gets only
                // the top-rounded background.
                when (helper.layoutPosition) {
                    0 -> helper.itemView.setBackgroundResource(R.drawable.shape_btn_background_color_474747_top_radius_8)

                    data.size - 1 -> helper.itemView.setBackgroundResource(
                        R.drawable.shape_btn_background_color_333333_bottom_radius_8
                    )

                    else -> helper.itemView.setBackgroundResource(R.drawable.shape_btn_background_color_333333)
                }
            }

            MORE_TYPE -> {
                helper.setText(R.id.tv_item_extend_more, item.textString)
            }
        }

    }


}
