/*
 * Offers only two preset colours; codes 2 and 8 are array indexes, not colour values.
 */
package com.xh.handwritingtool.bean

/**
 * A default pen colour; code is its index in PenResConfig.penColorResIdArray.
 */
enum class InitialPenColor(val code: Int) {
    DARK_BLUE(2),
    RED(8),
}
