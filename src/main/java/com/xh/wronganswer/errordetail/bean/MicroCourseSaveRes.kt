/*
 * Carries exactly one non-null MicroCourseJsonBean as the data of a BaseResBean.
 */
package com.xh.wronganswer.errordetail.bean

import com.xh.common.base.BaseResBean

data class MicroCourseSaveRes(var data: MicroCourseJsonBean) : BaseResBean()
