/*
 * Carries one MsgInfoBean page as the data of a BaseResBean response.
 */
package com.xh.wronganswer.msg.bean

import com.xh.common.base.BaseResBean

data class MsgInfoResBean(val data: MsgInfoBean) : BaseResBean()
