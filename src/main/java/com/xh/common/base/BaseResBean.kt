/*
 * Holds the code and msg that response beans extend. The no-argument constructor leaves code 0 and
 * msg null.
 */
package com.xh.common.base

/**
 * The common part of the server's answers: a business code (200 = success) and a message.
 */
open class BaseResBean() {
    var code: Int = 0
    var msg: String? = null

    constructor(code: Int, msg: String?) : this() {
        this.code = code
        this.msg = msg
    }
}
