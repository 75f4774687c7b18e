/*
 * Builds student-side question URLs from format templates and sends them through the shared
 * business request helper, reporting each outcome through lambdas the caller supplies. Each
 * template is filled with the room id, the current user id from UserBasicsBean, the task id and a
 * tag or topic id. A response counts as success only when its code is 200, and read calls also
 * need non-null data. The single-question, operate and delete calls show a progress dialog that
 * both of their callbacks hide. Failures are handled differently per method: the category fetch
 * shows a toast, delete forwards the code and message, and the other two only log.
 */
package com.xh.wronganswer.errordetail.request

import android.util.Log
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.common.util.ToastUtils
import com.xh.networkclient.HttpRequest
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import java.util.Locale

object StuDetailRequestHelper {
    private val TAG = "TeaDetailRequestHelper"

    /**
     * 学生端-获取题目分类详情
     * @params successInvoke 获取成功的闭包
     * @params failedInvoke 获取失败的闭包，错误信息已在方法内处理
     */
    fun getQuestionCategoryData(answerRoomId: Long, taskId: Long, tagId: Int, successInvoke: (List<QuestionDetailBean>) -> Unit, failedInvoke: () -> Unit) {
        // The arguments fill the template's placeholders by position, so their order decides the
        // URL; Locale.getDefault() affects how the numbers are formatted.
        val url = String.format(
            locale = Locale.getDefault(),
            format = DetailRequestInterface.STU_GET_QUESTION_CATEGORY_DATA,
            answerRoomId, UserBasicsBean.mUserId, taskId, tagId
        )
        Log.d(TAG, "学生端-获取题目分类详情 请求url=$url ")
        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.GET, url, null,
            object : BaseRequestCallBack<BaseResultBean<List<QuestionDetailBean>>>() {
                override fun successCallBack(resBean: BaseResultBean<List<QuestionDetailBean>>?) {
                    Log.d(TAG, "学生端-获取题目分类详情 successCallBack: resBean=${resBean}")
                    // Both checks must hold. A body with code 200 but null data takes the else
                    // branch, so the caller gets failedInvoke and the user sees a toast.
                    if (resBean?.code == 200 && resBean.data != null) {
                        successInvoke.invoke(resBean.data!!)
                    } else {
                        // failedInvoke runs before the toast is shown. It takes no arguments
                        // because the error text is already shown and logged here.
                        failedInvoke.invoke()
                        // The toast and the log get the same text. For example, a body with code
                        // 500 and msg "x" produces "获取分类列表失败 500 x".
                        requestFailed(
                            "获取分类列表失败 ${resBean?.code} ${resBean?.msg}",
                            "获取分类列表失败 ${resBean?.code} ${resBean?.msg}"
                        )
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    failedInvoke.invoke()
                    requestFailed(
                        "获取分类列表失败 code=$code msg=$msg",
                        "获取分类列表失败 code=$code msg=$msg"
                    )
                }
            })
    }

    /**
     * 请求失败，弹出错误提示
     */
    private fun requestFailed(toastMsg: String, logMsg: String) {
        // This toasts the message to the user and also records it through HLog, unlike the plain
        // Log.d calls used for request tracing.
        ToastUtils.showShort(toastMsg)
        HLog.d(TAG, logMsg)
    }

    /**
     * 学生端-获取题目分类详情-单个题目信息
     */
    fun getQuestionData(answerRoomId: Long, taskId: Long, topicId: Long, successInvoke: (QuestionDetailBean) -> Unit) {
        val url = String.format(
            locale = Locale.getDefault(),
            format = DetailRequestInterface.STU_GET_QUESTION_DATA,
            answerRoomId, UserBasicsBean.mUserId, taskId, topicId
        )
        Log.d(TAG, "学生端-获取题目详情 请求url=$url ")
        // The progress dialog is shown before the request, and each callback hides it before doing
        // anything else.
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.GET, url, null,
            object : BaseRequestCallBack<BaseResultBean<QuestionDetailBean>>() {
                override fun successCallBack(resBean: BaseResultBean<QuestionDetailBean>?) {
                    Log.d(TAG, "学生端-获取题目详情 successCallBack: resBean=${resBean}")
                    CommonDialogHelper.getInstance().hideProgress()
                    // successInvoke runs only for code 200 with data present. Any other body ends
                    // silently after the dialog is hidden.
                    if (resBean?.code == 200 && resBean.data != null) {
                        successInvoke.invoke(resBean.data!!)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    HLog.d(TAG, "学生端-获取题目详情 failedCallBack: code=$code msg=$msg")
                }
            })
    }


    /**
     * 学生端-题目点亮/取消问号/书写上传笔迹
     */
    fun putQuestionOperate(answerRoomId: Long, taskId: Long, topicId: Long, stuQuestionOperateReqBean: StuQuestionOperateReqBean, successInvoke: () -> Unit) {
        val url = String.format(
            locale = Locale.getDefault(),
            format = DetailRequestInterface.STU_PUT_QUESTION_OPERATE,
            answerRoomId, UserBasicsBean.mUserId, taskId, topicId
        )
        Log.d(TAG, "学生端-题目点亮/取消问号/书写上传笔迹  请求url=$url stuQuestionOperateReqBean=$stuQuestionOperateReqBean")
        CommonDialogHelper.getInstance().showProgress()
        // This is sent as a PUT, with the operation bean as the request body.
        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.PUT, url, stuQuestionOperateReqBean,
            object : BaseRequestCallBack<BaseResultBean<Any>>() {
                override fun successCallBack(resBean: BaseResultBean<Any>?) {
                    Log.d(TAG, "学生端-题目点亮/取消问号 successCallBack: resBean=${resBean}")
                    CommonDialogHelper.getInstance().hideProgress()
                    // Only the code is checked here, because the payload is typed Any and is never
                    // read.
                    if (resBean?.code == 200) {
                        successInvoke.invoke()
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    HLog.d(TAG, "学生端-题目点亮/取消问号 failedCallBack: code=$code msg=$msg")
                }
            })
    }

    /**
     * 学生端-删除题目
     */
    fun deleteQuestion(answerRoomId: Long, taskId: Long, topicId: Long, successInvoke: () -> Unit, failedInvoke: (Int?, String?) -> Unit) {
        val url = String.format(
            locale = Locale.getDefault(),
            format = DetailRequestInterface.STU_DELETE_QUESTION,
            answerRoomId, UserBasicsBean.mUserId, taskId, topicId
        )
        Log.d(TAG, "学生端-删除题目  请求url=$url ")
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.DELETE, url, null,
            object : BaseRequestCallBack<BaseResultBean<Any>>() {
                override fun successCallBack(resBean: BaseResultBean<Any>?) {
                    Log.d(TAG, "学生端-删除题目 successCallBack: resBean=${resBean}")
                    CommonDialogHelper.getInstance().hideProgress()
                    if (resBean?.code == 200) {
                        successInvoke.invoke()
                    } else {
                        // A business failure forwards the body's code and msg, and either can be
                        // null. If resBean itself is null, the caller receives failedInvoke(null,
                        // null).
                        failedInvoke.invoke(resBean?.code, resBean?.msg)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    // A transport-level failure always supplies a non-null code. The caller is
                    // notified before the log line is written.
                    failedInvoke.invoke(code, msg)
                    HLog.d(TAG, "学生端-删除题目 failedCallBack: code=$code msg=$msg")
                }
            })
    }

    /**
     * putQuestionOperate sends this as the PUT body. The caller chooses the opt and value pair for
     * each kind of operation.
     */
    data class StuQuestionOperateReqBean(val opt: Int, val value: String)
}
