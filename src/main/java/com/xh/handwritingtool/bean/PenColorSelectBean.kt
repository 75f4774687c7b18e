package com.xh.handwritingtool.bean

/**
 * One cell of the colour grid: colour resource, its colour value and its swatch.
 */
data class PenColorSelectBean(val penColorResId: Int, val penColor: Int, val penColorDrawableResId: Int)
