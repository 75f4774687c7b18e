/*
 * Pairs a success flag and message with a micro-course that may be null.
 */
package com.xh.wronganswer.errordetail.bean

data class MicroCourseFinishBean(
    var isSuccess: Boolean,
    var msg: String,
    var microCourse: MicroCourseJsonBean?
)
