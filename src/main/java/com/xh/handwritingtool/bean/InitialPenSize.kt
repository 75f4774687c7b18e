/*
 * Offers a single preset size whose code 1 selects the array's second entry.
 */
package com.xh.handwritingtool.bean

/**
 * A default pen size; code is its index in PenResConfig.penSizeArray.
 */
enum class InitialPenSize(val code: Int) {
    NORMAL(1),
}
