/*
 * Holds a mutable pen description. The primary constructor leaves both icon ids at 0, while the
 * copy constructor also copies the icon ids.
 */
package com.xh.handwritingtool.bean

import com.zhitongyunle.xh_handwriting.DrawType

/**
 * A pen: colour value, line type and the pen button's two icons.
 */
class ChoicePenParameterBean(var penColor: Int, var penDrawType: DrawType) {
    var headTopPenDrawable = 0
    var headBottomPenDrawable = 0

    /**
     * A null argument throws NullPointerException at the !!, so callers must pass a real bean.
     */
    constructor(other: ChoicePenParameterBean?) : this(other!!.penColor, other.penDrawType) {
        headTopPenDrawable = other.headTopPenDrawable
        headBottomPenDrawable = other.headBottomPenDrawable
    }

    override fun toString(): String =
        "ChoicePenParameterBean(penColor=$penColor, penDrawType=$penDrawType, headTopPenDrawable=$headTopPenDrawable, headBottomPenDrawable=$headBottomPenDrawable)"
}
