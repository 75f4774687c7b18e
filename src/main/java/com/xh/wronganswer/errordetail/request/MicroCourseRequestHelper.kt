/*
 * Wraps the micro-course HTTP endpoints for a wrong-answer topic: listing a topic's courses,
 * creating or updating a course, deleting one, reading a course's view durations, and uploading a
 * student's watched time. Each method puts an id into a URL template from HttpRequestUrl and sends
 * the request through HttpBusinessBaseReq with an anonymous BaseRequestCallBack. Only a body code
 * of 200 counts as success, and any other code is passed to that callback's own failedCallBack, so
 * transport and business failures share one path. View-time uploads work with MMKVHelper storage:
 * a success deletes the stored entry, and a first failure makes checkUpload re-send every stored
 * entry once.
 */
package com.xh.wronganswer.errordetail.request

import android.util.Log
import com.xh.common.base.BaseResBean
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.MMKVHelper
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.errordetail.bean.MicroCourseRes
import com.xh.wronganswer.errordetail.bean.MicroCourseSaveRes
import com.xh.wronganswer.errordetail.bean.MicroCourseViewInfo
import com.xh.wronganswer.errordetail.bean.MicroCourseViewInfoRes
import com.xh.wronganswer.errordetail.bean.MicroCourseViewTime
import java.util.Locale

/**
 * 文件名: MicroCourseRequestHelper
 * 功能描述: 错题微课网络接口帮助类
 *
 */
object MicroCourseRequestHelper {
    private val TAG = MicroCourseRequestHelper::class.java.simpleName


    /**
     * 查询所有错题微课列表
     */
    fun getMicroCourseListInfo(
        topicId: Long,
        successInvoke: ((List<MicroCourseJsonBean>?) -> Unit),
        failedInvoke: ((BaseResBean) -> Unit)
    ) {
        // topicId is filled into the list URL template; the progress dialog shown next is hidden
        // by both callbacks, so a success, a non-200 code and a transport failure all clear it.
        val url = String.format(Locale.getDefault(), HttpRequestUrl.GET_MICRO_COURSE_LIST, topicId)
        Log.d(TAG, "微课列表url: $url")

        CommonDialogHelper.getInstance().showProgress()

        HttpBusinessBaseReq.request(
            "get", url, null,
            object : BaseRequestCallBack<MicroCourseRes>() {
                override fun successCallBack(microCourseRes: MicroCourseRes) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "successCallBack:查询微课列表 成功microCourseRes: $microCourseRes")
                    // A delivered response with any code other than 200 is handed to
                    // failedCallBack, so the caller gets the server's code and message as a
                    // failure; data may still be null on success, which the lambda's nullable type
                    // allows.
                    if (microCourseRes.code == 200) {
                        successInvoke.invoke(microCourseRes.data)
                    } else {
                        failedCallBack(microCourseRes.code, microCourseRes.msg)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "failedCallBack: 查询微课列表失败 code： $code  msg: $msg")
                    // A null or empty message becomes 失败 for both the toast and the BaseResBean
                    // given to failedInvoke, so failedInvoke never receives an empty msg.
                    ToastUtils.showLongSafe(if (msg.isNullOrEmpty()) "失败" else msg)

                    failedInvoke.invoke(BaseResBean().apply {
                        this.msg = if (msg.isNullOrEmpty()) "失败" else msg
                        this.code = code
                    })
                }
            })
    }

    /**
     * 保存 或更新 错题微课列表
     */
    fun saveMicroCourseInfo(
        topicId: Long, microCourseInfo: MicroCourseJsonBean,
        successInvoke: ((MicroCourseJsonBean?) -> Unit),
        failedInvoke: ((BaseResBean) -> Unit)
    ) {
        val url = String.format(Locale.getDefault(), HttpRequestUrl.SAVE_COURSE_INFO, topicId)

        // The user id is written into the caller's bean before sending, so the passed object is
        // changed; a null mUserId throws here before any request starts.
        microCourseInfo.userId = UserBasicsBean.mUserId!!.toLong() // 填写用户 id

        Log.d(TAG, "保存/更新微课url: $url ; 参数microCourseInfo: $microCourseInfo")

        // A microCourseId of 0 marks a new course and is sent with POST; any other id is sent with
        // PUT, for example 0 creates a course and 42 updates course 42. The whole bean is the
        // body.
        HttpBusinessBaseReq.request(
            if (microCourseInfo.microCourseId == 0L)
                "post" else "put", url, microCourseInfo,
            object : BaseRequestCallBack<MicroCourseSaveRes>() {
                override fun successCallBack(microCourseRes: MicroCourseSaveRes) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "successCallBack:保存/更新微课 成功microCourseRes: $microCourseRes")
                    if (microCourseRes.code == 200) {
                        successInvoke.invoke(microCourseRes.data)
                    } else {
                        failedCallBack(microCourseRes.code, microCourseRes.msg)
                    }
                }

                // There is no toast on this path; the caller gets the code and the message, 失败
                // when empty, through failedInvoke.
                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "failedCallBack: 保存/更新微课失败 code： $code  msg: $msg")

                    failedInvoke.invoke(BaseResBean().apply {
                        this.msg = if (msg.isNullOrEmpty()) "失败" else msg
                        this.code = code
                    })
                }
            })
    }

    /**
     * 删除微课
     */
    fun deleteMicroCourse(
        microCourseId: Long,
        successInvoke: ((BaseResBean) -> Unit)
    ) {
        // The deleted course is named only by its id in the URL; there is no body, and the caller
        // is told only of success, while a transport failure or non-200 code ends in a toast and
        // no callback.
        val url = String.format(Locale.getDefault(), HttpRequestUrl.DELETE_COURSE_INFO, microCourseId)
        Log.d(TAG, "删除微课url: $url ")

        HttpBusinessBaseReq.request(
            "delete", url, null,
            object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(baseResBean: BaseResBean) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "successCallBack: 删除微课成功: $baseResBean")
                    if (baseResBean.code == 200) {
                        successInvoke.invoke(baseResBean)
                    } else {
                        failedCallBack(baseResBean.code, baseResBean.msg)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "failedCallBack: 删除微课失败 code： $code  msg: $msg")
                    ToastUtils.showLongSafe(if (msg.isNullOrEmpty()) "失败" else msg)
                }
            })
    }


    /**
     * 查询微课的观看时长
     */
    fun getCourseViewDurationInfo(
        microCourseId: Long,
        successInvoke: ((ArrayList<MicroCourseViewInfo>) -> Unit),
        failedInvoke: ((BaseResBean) -> Unit)
    ) {
        // microCourseId is filled into the view-time URL; successInvoke is typed to take a
        // non-null list and receives the response's data as it arrives.
        val url = String.format(Locale.getDefault(), HttpRequestUrl.GET_COURSE_VIEW_TIME_LIST, microCourseId)

        Log.d(TAG, "查询微课的观看时长url: $url ")

        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.request(
            "get", url, null,
            object : BaseRequestCallBack<MicroCourseViewInfoRes>() {
                override fun successCallBack(viewInfoRes: MicroCourseViewInfoRes) {
                    CommonDialogHelper.getInstance().hideProgress()
                    Log.d(TAG, "successCallBack: 查询微课的观看时长成功viewInfoRes: $viewInfoRes")
                    if (viewInfoRes.code == 200) {
                        successInvoke.invoke(viewInfoRes.data)
                    } else {
                        failedCallBack(viewInfoRes.code, viewInfoRes.msg)
                    }
                }

                // This path hides the dialog shown before the request and reports the code and
                // message, 失败 when empty, through failedInvoke, without a toast.
                override fun failedCallBack(code: Int, msg: String?) {
                    Log.d(TAG, "failedCallBack: 查询微课的观看时长失败 code： $code  msg: $msg")
                    CommonDialogHelper.getInstance().hideProgress()

                    failedInvoke.invoke(BaseResBean().apply {
                        this.msg = if (msg.isNullOrEmpty()) "失败" else msg
                        this.code = code
                    })
                }
            })
    }

    /**
     * 保存微课的观看时长，成功后删除本地存储，失败时校验本地存储进行重新上传
     * A re-sent entry ([isRetry]) that fails again stays stored and starts no further re-send.
     */
    fun saveCourseViewTimeInfo(microCourseViewTime: MicroCourseViewTime, isRetry: Boolean = false) {
        if (!UserRoleConfig.isStu()) {// 仅支持学生用户提交观看时长数据
            return
        }
        // The course id travels in the URL, while the body holds only userId and viewDuration,
        // built as a map instead of sending the whole bean.
        val url = String.format(
            Locale.getDefault(),
            HttpRequestUrl.SAVE_COURSE_VIEW_TIME, microCourseViewTime.microCourseId
        )

        Log.d(TAG, "保存微课的观看时长url: $url  microCourseViewTime: $microCourseViewTime")

        val reqParam: MutableMap<String, Any> = HashMap()
        reqParam["userId"] = microCourseViewTime.userId
        reqParam["viewDuration"] = microCourseViewTime.viewDuration

        HttpBusinessBaseReq.request(
            "post", url, reqParam,
            object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(viewInfoRes: BaseResBean) {
                    Log.d(TAG, "successCallBack: 观看时长上传成功 microCourseViewTime： $microCourseViewTime")
                    // Only a 200 code removes the stored entry for this course id; on any other
                    // result it stays stored, to be sent again by a later checkUpload.
                    if (viewInfoRes.code == 200) {
                        MMKVHelper.deleteMicroCourseViewTime(microCourseViewTime.microCourseId)
                    } else {
                        failedCallBack(viewInfoRes.code, viewInfoRes.msg)
                    }
                }

                // No dialog or caller callback is involved; the only reactions are the log and the
                // retry. Example: with entries A, B and C stored, a first upload of A that fails
                // calls checkUpload, which re-sends A, B and C with isRetry true; those that
                // succeed are deleted, and those that fail stay stored without starting another
                // pass.
                override fun failedCallBack(code: Int, msg: String?) {
                    Log.d(
                        TAG, "failedCallBack: 观看时长上传失败，会重新上传 code： $code, msg: $msg " +
                                ",  microCourseViewTime: $microCourseViewTime"
                    )
                    // The failed entry is still stored, so this re-sends every stored entry,
                    // including this one, once; a re-sent one that fails waits for the next check.
                    if (!isRetry) checkUpload()
                }
            })
    }

    /**
     * 校验是否存在微课的观看时长没有成功上传,加载本地进行上传
     */
    fun checkUpload() {
        if (!UserRoleConfig.isStu()) {// 仅支持学生用户提交观看时长数据
            return
        }
        // The list holds every entry still stored, whether it came from an earlier session or from
        // the upload whose failure led here.
        val allMicroCourseViewTimeList = MMKVHelper.getAllMicroCourseViewTimeList()
        Log.d(TAG, "checkUpload 需要重新上传微课观看时长信息列表 allMicroCourseViewTimeList: $allMicroCourseViewTimeList")
        for (microCourseViewTime in allMicroCourseViewTimeList) {
            // An entry with a zero id or duration is skipped; the entries after it are still sent.
            if (microCourseViewTime.microCourseId == 0L || microCourseViewTime.viewDuration == 0L) {
                continue
            }
            Log.d(TAG, "checkUpload 重新上传微课观看时长 microCourseViewTime: $microCourseViewTime")
            // Passing true stops a failure here from calling checkUpload again, which would
            // otherwise repeat the pass over the same stored entries.
            saveCourseViewTimeInfo(microCourseViewTime, true)
        }
    }
}
