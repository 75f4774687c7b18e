package com.xh.handwritingtool.bean

/**
 * The saved pen: size and colour value.
 */
data class HandWritingToolConfig(val penSize: Float, val penColor: Int)
