/*
 * A server response whose payload is a single integer, defaulting to 0.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResInt : BaseResBean() {
    var data: Int = 0
}
