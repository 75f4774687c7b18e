/*
 * Generic response wrapper holding a success flag and a nullable code, payload, desc, msg and
 * timestamp.
 */
package com.xh.wronganswer.base

data class BaseResultBean<T>(
    var success: Boolean,
    var code: Int?,
    var data: T?,
    var desc: String?,
    var msg: String?,
    var timestamp: Long?
)
