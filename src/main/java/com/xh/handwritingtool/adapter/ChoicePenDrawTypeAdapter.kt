/*
 * Binds the pen line styles to icon cells, giving the selected style's cell a light tint and every
 * other cell a transparent background. setSelectedPenType replaces the selection and rebinds all
 * rows.
 */
package com.xh.handwritingtool.adapter

import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView
import com.zhitongyunle.xh_handwriting.DrawType

internal class ChoicePenDrawTypeAdapter
constructor(
    penDrawTypeList: MutableList<DrawType>,
    selectPenDrawType: DrawType,
    @LayoutRes layoutResId: Int = R.layout.layout_item_hand_writing_tool_pen_draw_type_view
) : BaseQuickAdapter<DrawType, BaseViewHolder>(layoutResId, penDrawTypeList) {

    // Four icons are read by row position, not by DrawType. The list must therefore hold at most
    // four types in this order, or the index overflows and throws.
    private val mPopupPenDrawTypeDrawableArray = intArrayOf(
        R.drawable.hand_writing_tool_pen_line_shuxie, R.drawable.hand_writing_tool_pen_line_zhixian,
        R.drawable.hand_writing_tool_pen_line_xuxian, R.drawable.hand_writing_tool_pen_line_xuzhixian
    )

    private var mSelectedPenType: DrawType = selectPenDrawType

    // The tint depends on equality with mSelectedPenType, while the icon depends only on position.
    // The two stay consistent only if the list order matches the drawable order.
    override fun convert(helper: BaseViewHolder, penDrawType: DrawType) {
        val adapterPosition = helper.adapterPosition
        //背景色
        helper.getView<FrameLayout>(R.id.fl_pen_draw_type_hand_writing_tool_view).setBackgroundColor(
            HandToolUtils.getColor(
                context,
                if (mSelectedPenType == penDrawType) R.color.color_1AFFFFFF else R.color.color_00000000
            )
        )
        //mPopupPenDrawTypeDrawableArray对应
        helper.getView<SelectorImageView>(R.id.iv_pen_draw_type_hand_writing_tool_view)
            .setImageResource(mPopupPenDrawTypeDrawableArray[adapterPosition])
    }

    fun setSelectedPenType(selectedPenType: DrawType) {
        mSelectedPenType = selectedPenType
        notifyDataSetChanged()
    }
}
