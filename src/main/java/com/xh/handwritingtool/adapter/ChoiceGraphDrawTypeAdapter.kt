/*
 * Binds each graph draw type to an icon cell, tints the cell of the selected type, and hides the
 * arc cell unless the constructor flag enables it. Icons come from a fixed drawable array indexed
 * by adapter position rather than by the DrawType, so the list order must match the array order.
 * setSelectedGraphType swaps the selection and rebinds every row.
 */
package com.xh.handwritingtool.adapter

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.SelectorImageView
import com.zhitongyunle.xh_handwriting.DrawType

internal class ChoiceGraphDrawTypeAdapter
constructor(
    graphDrawTypeList: MutableList<DrawType>,
    selectedGraphDrawType: DrawType?,
    private var mHasGraphicsArc2: Boolean,
    @LayoutRes layoutResId: Int = R.layout.layout_item_hand_writing_tool_graph_draw_type_view
) : BaseQuickAdapter<DrawType, BaseViewHolder>(layoutResId, graphDrawTypeList) {

    private var mSelectedGraphType: DrawType? = selectedGraphDrawType

    // Ten icons are read by row position. The list may hold at most ten items, or convert indexes
    // past the end of the array and throws.
    private val mPopupGraphDrawableArray = intArrayOf(
            R.drawable.hand_writing_tool_tuxing_jiantou, R.drawable.hand_writing_tool_tuxing_shuzhou, R.drawable.hand_writing_tool_tuxing_zuobiaozhou,
            R.drawable.hand_writing_tool_tuxing_sanjiaoxing, R.drawable.hand_writing_tool_tuxing_tixing, R.drawable.hand_writing_tool_tuxing_juxing,
            R.drawable.hand_writing_tool_tuxing_yuan, R.drawable.hand_writing_tool_tuxing_yuanxingdaiyuanxin, R.drawable.hand_writing_tool_tuxing_tuoyuan,
            R.drawable.hand_writing_tool_tuxing_yuanhu)

    override fun convert(helper: BaseViewHolder, graphDrawType: DrawType) {
        val adapterPosition = helper.adapterPosition
        val iconFl = helper.getView<FrameLayout>(R.id.fl_graph_draw_type_hand_writing_tool_view)
        iconFl.setBackgroundColor(HandToolUtils.getColor(context, if (mSelectedGraphType == graphDrawType) R.color.color_1AFFFFFF else R.color.color_00000000))
        val iconIv = helper.getView<SelectorImageView>(R.id.iv_graph_draw_type_hand_writing_tool_view)
        iconIv.setImageResource(mPopupGraphDrawableArray[adapterPosition])
        // Only row 9, the last array entry, depends on mHasGraphicsArc2, and every other row's
        // frame stays visible. For example, with the flag false, row 9 is GONE while rows 0 to 8
        // show.
        iconFl.visibility = if (if (adapterPosition == 9) {
            mHasGraphicsArc2
        } else {
            true
        }) View.VISIBLE else View.GONE
    }

    fun setSelectedGraphType(selectedGraphType: DrawType) {
        mSelectedGraphType = selectedGraphType
        notifyDataSetChanged()
    }
}
