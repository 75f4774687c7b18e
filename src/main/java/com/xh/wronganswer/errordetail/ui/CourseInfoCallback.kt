/*
 * Applies a fetched micro-course list to the fragment: an empty list clears the flag, hides the
 * count view and sends operate message 2 with false; otherwise it stores the list and shows its
 * size.
 */
package com.xh.wronganswer.errordetail.ui

import android.view.View
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean

// 是否存在微课播放回调
internal class CourseInfoCallback(private val fragment: ErrorDetailFragment) :
    (List<MicroCourseJsonBean>) -> Unit {
    override fun invoke(courseInfo: List<MicroCourseJsonBean>) {
        if (courseInfo.isEmpty()) {
            fragment.mQuestionDetailBean!!.isMicroCourse = 0
            fragment.mTvWkNum!!.visibility = View.GONE
            fragment.sendQuestionOperateMsg(2, false)
        } else {
            fragment.courseInfoList = courseInfo
            fragment.setWkViewStatus(courseInfo.isNotEmpty(), courseInfo.size)
        }
    }
}
