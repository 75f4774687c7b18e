/*
 * Wraps one non-null MergePdfInfo as the data payload of a BaseResBean subclass.
 */
package com.xh.wronganswer.errordetail.bean

import com.xh.common.base.BaseResBean

data class MergePdfReqBean(var data: MergePdfInfo) : BaseResBean()
