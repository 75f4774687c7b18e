package com.xh.handwritingtool.bean

import com.zhitongyunle.xh_handwriting.DrawType

/**
 * The tool bar's state: tool, line type, shape, size, colour value, scratch paper, white board file.
 */
data class HandWritingToolMoreConfig(
    val selectToolIndex: Int,
    val drawLineType: DrawType,
    val drawGraphicsType: DrawType?,
    val penSize: Float,
    val penColorRes: Int,
    val scratchPaperIsSelect: Boolean,
    val whiteBoardFileName: String
)
