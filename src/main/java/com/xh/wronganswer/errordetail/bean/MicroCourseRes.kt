/*
 * Carries a mutable list of MicroCourseJsonBean as the data of a BaseResBean.
 */
package com.xh.wronganswer.errordetail.bean

import com.xh.common.base.BaseResBean

data class MicroCourseRes(var data: MutableList<MicroCourseJsonBean>) : BaseResBean()
