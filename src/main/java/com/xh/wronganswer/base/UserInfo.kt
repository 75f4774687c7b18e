/*
 * Response model carrying an optional Data payload and a timestamp.
 */
package com.xh.wronganswer.base

import com.xh.common.base.BaseResBean

data class UserInfo(
    val `data`: Data?,
    val timestamp: Long
) : BaseResBean()
