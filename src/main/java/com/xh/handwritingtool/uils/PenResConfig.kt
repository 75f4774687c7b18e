/*
 * Holds fixed lookup tables for the handwriting toolbar: pen colors, pen sizes, pen and shape
 * drawing types, and the drawables shown for each. Several arrays are parallel and are indexed by
 * position. The color resource array, the color swatch drawables and the top head pen drawables
 * each hold 10 entries in the same color order. The head shape drawables line up one-to-one with
 * the shape draw types. Callers must keep these orders in step when adding or removing an entry.
 */
package com.xh.handwritingtool.uils

import com.xh.handtoolview.R
import com.zhitongyunle.xh_handwriting.DrawType

/**
 * 笔资源配置
 */
object PenResConfig {
    /**
     * 笔的颜色
     */
    val penColorResIdArray = intArrayOf(
        R.color.color_000000,
        R.color.color_999999,
        R.color.color_1749B3,
        R.color.color_006FFF,
        R.color.color_00733B,
        R.color.color_60BA46,
        R.color.color_FA9D00,
        R.color.color_FFFFFF,
        R.color.color_ED2424,
        R.color.color_FF9797,
    )

    /**
     * 笔的粗细值
     */
    val penSizeArray = floatArrayOf(
        1.0f,//极细
        2.5f,//细
        5.0f,//中
        9.0f,//粗
    )

    /**
     * Four line-style drawing modes for the pen. The count matches the four variants per color in
     * the bottom head drawable array. The list is mutable and shared by the whole object, so any
     * change is seen by every reader.
     */
    val penDrawTypeList = mutableListOf(
        DrawType.CURVE,
        DrawType.LINE,
        DrawType.DASH,//虚线
        DrawType.DASHLINE,//实虚线
    )

    /**
     * Ten shape drawing types, in the same order as the head shape drawables, so index i here
     * pairs with index i there. ChoiceGraphPopupManager passes this same list to its grid adapter
     * each time it shows and sizes the popup from its length. Adding or removing entries here
     * changes the popup rows, and the head shape drawables must be updated to match.
     */
    val graphDrawTypeList = mutableListOf(
        DrawType.ARROW,
        DrawType.NUMBER_AXIS,
        DrawType.COORDINATE,
        DrawType.TRIANGLE,
        DrawType.TRAPEZIUM,
        DrawType.RECTANGLE,
        DrawType.CIRCLE,
        DrawType.CIRCLE_INCLUSIVE_CENTER,
        DrawType.OVAL,
        DrawType.ARC2,
    )

    /**
     * 头布局应该显示的图形资源
     */
    val headGraphDrawableArray = intArrayOf(
        R.drawable.hand_writing_tool_head_tuxing_jiantou,
        R.drawable.hand_writing_tool_head_tuxing_shuzhou,
        R.drawable.hand_writing_tool_head_tuxing_zuobiaozhou,
        R.drawable.hand_writing_tool_head_tuxing_sanjiaoxing,
        R.drawable.hand_writing_tool_head_tuxing_tixing,
        R.drawable.hand_writing_tool_head_tuxing_juxing,
        R.drawable.hand_writing_tool_head_tuxing_yuan,
        R.drawable.hand_writing_tool_head_tuxing_yuanxingdaiyuanxin,//圆形带圆心
        R.drawable.hand_writing_tool_head_tuxing_tuoyuan,
        R.drawable.hand_writing_tool_head_tuxing_yuanhu,
    )

    //颜色
    val penColorDrawableResIdArray = intArrayOf(
        R.drawable.shape_hand_writing_pen_color_000000,
        R.drawable.shape_hand_writing_pen_color_999999,
        R.drawable.shape_hand_writing_pen_color_1749b3,
        R.drawable.shape_hand_writing_pen_color_006fff,
        R.drawable.shape_hand_writing_pen_color_00733b,
        R.drawable.shape_hand_writing_pen_color_60ba46,
        R.drawable.shape_hand_writing_pen_color_fa9d00,
        R.drawable.shape_hand_writing_pen_color_ffffff,
        R.drawable.shape_hand_writing_pen_color_ed2424,
        R.drawable.shape_hand_writing_pen_color_ff9797,
    )


    /**
     * Ten head pen drawables, one per color, in the same order as the color resource and swatch
     * arrays. The same index selects the matching color in each of them.
     */
    val headTopPenDrawableResIdArray = intArrayOf(
        R.drawable.hand_writing_tool_head_pen_color_000000,
        R.drawable.hand_writing_tool_head_pen_color_999999,
        R.drawable.hand_writing_tool_head_pen_color_1749b3,
        R.drawable.hand_writing_tool_head_pen_color_006fff,
        R.drawable.hand_writing_tool_head_pen_color_00733b,
        R.drawable.hand_writing_tool_head_pen_color_60ba46,
        R.drawable.hand_writing_tool_head_pen_color_fa9d00,
        R.drawable.hand_writing_tool_head_pen_color_ffffff,
        R.drawable.hand_writing_tool_head_pen_color_ed2424,
        R.drawable.hand_writing_tool_head_pen_color_ff9797,
    )

    /**
     * Forty drawables: each of the 10 colors, in the shared color order, repeated with four suffix
     * variants in a fixed order. An entry's index is colorIndex × 4 + variantIndex. For example,
     * the third color (index 2) with the second variant (index 1) is at index 9. Adding a color
     * means adding four entries in the same suffix order at the matching block position.
     */
    val headBottomPenDrawableResIdArray = intArrayOf(
        R.drawable.hand_writing_tool_head_pen_color_000000_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_000000_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_000000_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_000000_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_999999_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_999999_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_999999_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_999999_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_1749b3_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_1749b3_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_1749b3_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_1749b3_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_006fff_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_006fff_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_006fff_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_006fff_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_00733b_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_00733b_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_00733b_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_00733b_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_60ba46_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_60ba46_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_60ba46_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_60ba46_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_fa9d00_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_fa9d00_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_fa9d00_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_fa9d00_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_ffffff_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_ffffff_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_ffffff_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_ffffff_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_ed2424_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_ed2424_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_ed2424_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_ed2424_xuzhixian,
        R.drawable.hand_writing_tool_head_pen_color_ff9797_shiquxian,
        R.drawable.hand_writing_tool_head_pen_color_ff9797_shizhixian,
        R.drawable.hand_writing_tool_head_pen_color_ff9797_xuquxian,
        R.drawable.hand_writing_tool_head_pen_color_ff9797_xuzhixian,
    )


}
