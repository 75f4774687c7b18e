/*
 * Sets up the app on start by initializing MMKV storage, handing the home screen's submit listener
 * to StuSubmitListener and registering a listener that sends course viewing-time messages to the
 * upload helper.
 */
package com.xh.wronganswerapp

import com.tencent.mmkv.MMKV
import com.xh.common.base.BusinessApp
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.bean.MicroCourseViewTime
import com.xh.wronganswer.errordetail.request.MicroCourseRequestHelper
import com.xh.wronganswer.home.HomeModel

class App:BusinessApp() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        HomeModel.submitListener = StuSubmitListener
        ContextMessage.addMessageListener(CourseViewTimeUploader)
    }
}

/** Uploads the viewing time the player keeps when a student closes a micro-course. */
object CourseViewTimeUploader : ContextMessage.IMessageListener {
    override fun onMessage(action: String?, obj: Any?) {
        if (action == CommonConstant.ACTION_UPLOAD_COURSE_VIEW_TIME) {
            // The cast throws if a message with this action carries null or anything other than a
            // MicroCourseViewTime.
            MicroCourseRequestHelper.saveCourseViewTimeInfo(obj as MicroCourseViewTime)
        }
    }
}
