package com.xh.handwritingtool.bean

import com.zhitongyunle.xh_handwriting.DrawType

/**
 * The pen button's two icons for one colour and line type.
 */
data class PenColorToolBean(
    val penColorResId: Int,
    val penColor: Int,
    val penDrawType: DrawType,
    val headTopPenDrawableResId: Int,
    val headBottomPenDrawableResId: Int
)
