/*
 * Binds pen colour options to icon cells and gives the one whose penColor equals the current
 * colour a selection shape, while all other cells get a transparent background. setSelectPenColor
 * replaces the colour and rebinds all rows, so the highlight moves.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView

internal class ChoicePenColorAdapter constructor(
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        selectPenColor: Int,
        @LayoutRes layoutResId: Int = R.layout.layout_item_hand_writing_tool_pen_color_view
) : BaseQuickAdapter<PenColorSelectBean, BaseViewHolder>(layoutResId, penColorSelectBeanList) {

    private var mSelectPenColor: Int? = selectPenColor

    override fun convert(helper: BaseViewHolder, penColorSelectBean: PenColorSelectBean) {
        val iconFl = helper.getView<FrameLayout>(R.id.fl_pen_color_hand_writing_tool_view)
        // The comparison is by Int colour value, so two beans with the same penColor are both
        // highlighted. A null colour leaves every row transparent.
        mSelectPenColor?.let {
            if (mSelectPenColor != penColorSelectBean.penColor) {
                iconFl.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
            } else {
                iconFl.setBackgroundResource(R.drawable.shape_hand_writing_item_pen_select_background)
            }
        } ?: iconFl.setBackgroundColor(HandToolUtils.getColor(context, R.color.color_00000000))
        val iconIv = helper.getView<SelectorImageView>(R.id.iv_pen_color_hand_writing_tool_view)
        // The image comes from the bean itself, so unlike the draw-type adapters this one does not
        // depend on row order.
        iconIv.setImageResource(penColorSelectBean.penColorDrawableResId)
    }

    fun setSelectPenColor(@ColorInt selectPenColor: Int) {
        mSelectPenColor = selectPenColor
        notifyDataSetChanged()
    }
}
