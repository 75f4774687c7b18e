/*
 * Finishes a micro-course update: it hides the progress dialog, fills in server values for a newly
 * added entry, then marks the question as having micro-courses and refreshes the fragment's list
 * and count view.
 */
package com.xh.wronganswer.errordetail.ui

import android.util.Log
import com.xh.common.dialog.CommonDialogHelper
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean

// 微课更新回调
internal class CwpUpdateCallback(
    private val microCourseJsonBean: MicroCourseJsonBean,
    private val microCourseJsonBeanList: List<MicroCourseJsonBean>,
    private val fragment: ErrorDetailFragment
) : (MicroCourseJsonBean?) -> Unit {
    override fun invoke(bean: MicroCourseJsonBean?) {

        CommonDialogHelper.getInstance().hideProgress()
        Log.d("ErrorDetailFragment", "startRecord: 微课更新成功")
        // An id of 0 marks a new entry, taken to be the list's last item; this needs a non-empty
        // list and a non-null bean.
        if (microCourseJsonBean.microCourseId == 0L) {
            microCourseJsonBeanList[microCourseJsonBeanList.size - 1].also {
                it.microCourseId = bean!!.microCourseId
                it.allUserQuantity = bean.allUserQuantity
            }
        }
        fragment.mQuestionDetailBean!!.isMicroCourse = 1
        fragment.courseInfoList = microCourseJsonBeanList
        fragment.setWkViewStatus(true, microCourseJsonBeanList.size)
        if (microCourseJsonBeanList.size >= 1)
            fragment.sendQuestionOperateMsg(2, true)
    }
}
