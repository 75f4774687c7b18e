/*
 * Binds the tool bar's extra tool items, turning each bean's toolType, isSelect and isClickEnable
 * into the icon's enabled and selected state, a selection background, a cell width and divider
 * lines. layoutStyle is fixed at construction. It picks the background shape for a selected last
 * item and decides whether widths are set, and any value other than 0, 1 or 2 falls back to the
 * style-0 shape. Position and itemCount are read on each bind, so which item counts as first or
 * last follows the current list size.
 */
package com.xh.handwritingtool.adapter

import android.util.Log
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.OtherToolViewParameterBean
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.weiget.HandWritingToolViewClean
import com.xh.handwritingtool.weiget.SelectorImageView

internal class OtherToolViewAdapter(
    @LayoutRes layoutResId: Int,
    data: MutableList<OtherToolViewParameterBean>,
    private val layoutStyle: Int
) : BaseQuickAdapter<OtherToolViewParameterBean, BaseViewHolder>(layoutResId, data) {

    companion object {
        private const val TAG = "OtherToolViewAdapter"
    }

    override fun convert(helper: BaseViewHolder, otherToolBean: OtherToolViewParameterBean) {
        val adapterPosition = helper.adapterPosition
        val allItemSize = itemCount
        val toolType = otherToolBean.toolType
        val select = otherToolBean.isSelect
        val clickEnable = otherToolBean.isClickEnable
        Log.d(TAG, "convert: toolType=$toolType clickEnable=$clickEnable")
        val iconFl = helper.getView<FrameLayout>(R.id.fl_item_other_tool_view)
        val iconIv = helper.getView<SelectorImageView>(R.id.iv_item_other_tool_view)
        // Mirrors isClickEnable onto the image view so its drawable can show the disabled state.
        iconIv.isEnabled = clickEnable
        if (select) {
            // A selected last item always gets the shaped background, whatever its toolType,
            // including the cover.
            if (adapterPosition == allItemSize - 1) {
                val backgroundDrawableRes =
                    when (layoutStyle) {
                        0 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                        1 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_v
                        2 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_f
                        else -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                    }
                iconFl.setBackgroundResource(backgroundDrawableRes)
            } else {
                // The cover shows selection only through the image's selected state and sets no
                // background colour.
                if (toolType == HandWritingToolViewClean.OTHER_TOOL_TYPE_COVER)
                {
                    //选中后不显示背景
                    iconIv.isSelected = true
                } else {
                    iconFl.setBackgroundColor(
                        HandToolUtils.getColor(
                            context,
                            R.color.color_1A000000
                        )
                    )
                }
            }
        } else {
            if (toolType == HandWritingToolViewClean.OTHER_TOOL_TYPE_COVER)
            {
                iconIv.isSelected = false
            } else
            {
                iconFl.setBackgroundColor(
                    HandToolUtils.getColor(
                        context,
                        R.color.color_00000000
                    )
                )
            }
        }

        // Style 1 leaves the width from the layout untouched. For style 0 or 2 with five items,
        // position 4 gets dp_56 and positions 0 to 3 get dp_48.
        if (layoutStyle == 0 || layoutStyle == 2) {
            val iconFlLayoutParams = iconFl.layoutParams
            if (adapterPosition == allItemSize - 1) {
                //最后一个条目的宽度是56dp
                iconFlLayoutParams.width = HandToolUtils.getDimension(context, R.dimen.dp_56)
            } else {
                //其余条目宽度是48dp
                iconFlLayoutParams.width = HandToolUtils.getDimension(context, R.dimen.dp_48)
            }
            // Reassigning the params makes the view pick up the changed width.
            iconFl.layoutParams = iconFlLayoutParams
        }
        //设置点击效果
        iconIv.isSelected = select
        iconIv.setImageResource(otherToolBean.drawableRes)
        //添加左右分割线
        var showLeftLine = false
        var showRightLine = false
        // Only position 0 can set either flag; every other row passes false for both. A first item
        // that is the scratch paper sets the right flag only when there is more than one item.
        if (adapterPosition == 0) {
            if (toolType == HandWritingToolViewClean.OTHER_TOOL_TYPE_SCRATCH_PAPER) {
                showRightLine = allItemSize > 1
            } else {
                showLeftLine = true
            }
        }
        // setGone hides the view when its second argument is true. For a single scratch-paper
        // item, allItemSize is 1, so both lines stay hidden. A first item of any other type shows
        // only the left line.
        helper.setGone(
            R.id.left_line_item_other_tool_view,
            !showLeftLine
        )
        helper.setGone(
            R.id.right_line_item_other_tool_view,
            !showRightLine
        )
    }
}
