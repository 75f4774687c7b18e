/*
 * Teacher-side network calls for the wrong-answer detail screen: each method fills a
 * DetailRequestInterface URL template with ids and UserBasicsBean.mUserId, sends it through
 * HttpBusinessBaseReq.baseHttpBusinessRequest, and maps the reply onto caller lambdas. A reply
 * counts as success only when its code is 200, plus usable data where the method needs it; most
 * other outcomes go through requestFailed, which toasts and logs. The shared CommonDialogHelper
 * progress dialog is shown before some requests and hidden in their callbacks.
 * postCreateLykPrepareTask only hides it, so a caller wanting a spinner must show it first.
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
import com.xh.wronganswer.errordetail.bean.MergePdfInfo
import com.xh.wronganswer.errordetail.bean.MergePdfReqBean
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import java.util.Locale

object TeaDetailRequestHelper {

    private const val TAG = "TeaDetailRequestHelper"

    fun getQuestionCategoryData(answerRoomId: Long, taskId: Long, tagId: Int,
                                successInvoke: (List<QuestionDetailBean>) -> Unit, failedInvoke: () -> Unit) {
        // Arguments fill the template positionally in this order: room, user, task, tag. Changing
        // either side alone sends ids to the wrong path or query slots.
        val requestUrl = String.format(Locale.getDefault(), DetailRequestInterface.TEA_GET_QUESTION_CATEGORY_DATA,
                answerRoomId, UserBasicsBean.mUserId, taskId, tagId)
        Log.d(TAG, "老师端-获取题目分类详情 请求url=$requestUrl ")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
                HttpRequest.RequestMethod.GET,
                requestUrl,
                null,
                object : BaseRequestCallBack<BaseResultBean<List<QuestionDetailBean>>>() {
                    override fun successCallBack(baseResultBean: BaseResultBean<List<QuestionDetailBean>>?) {
                        Log.d(TAG, "老师端-获取题目分类详情 successCallBack: resBean=$baseResultBean")
                        // A 200 reply with null data is treated as a failure. failedInvoke runs
                        // and the user sees a toast.
                        if (baseResultBean?.code == 200 && baseResultBean.data != null) {
                            successInvoke(baseResultBean.data!!)

                        } else {
                            // Both failure paths call failedInvoke once, so the caller can always
                            // undo its loading state.
                            failedInvoke()
                            requestFailed("获取分类列表失败 ${baseResultBean?.code} ${baseResultBean?.msg}",
                                    "获取分类列表失败 ${baseResultBean?.code} ${baseResultBean?.msg}"
                            )
                        }
                    }

                    override fun failedCallBack(code: Int, msg: String?) {
                        failedInvoke()
                        requestFailed("获取分类列表失败 code=$code msg=$msg",
                                "获取分类列表失败 code=$code msg=$msg"
                        )
                    }
                })
    }

    fun getQuestionData(answerRoomId: Long, taskId: Long, topicId: Long,
                        successInvoke: (QuestionDetailBean) -> Unit) {
        val requestUrl = String.format(Locale.getDefault(), DetailRequestInterface.TEA_GET_QUESTION_DATA,
                answerRoomId, UserBasicsBean.mUserId, taskId, topicId)
        Log.d(TAG, "老师端-获取题目详情 请求url=$requestUrl ")

        // The progress is shown unconditionally here, and both callbacks below hide it.
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
                HttpRequest.RequestMethod.GET,
                requestUrl,
                null,
                object : BaseRequestCallBack<BaseResultBean<QuestionDetailBean>>() {
                    override fun successCallBack(baseResultBean: BaseResultBean<QuestionDetailBean>?) {
                        Log.d(TAG, "老师端-获取题目详情 successCallBack: resBean=$baseResultBean")
                        CommonDialogHelper.getInstance().hideProgress()
                        // A non-200 or data-less reply closes the progress but calls no lambda and
                        // shows no toast. The caller gets no signal.
                        if (baseResultBean?.code == 200 && baseResultBean.data != null) {
                            successInvoke(baseResultBean.data!!)
                        }
                    }

                    // Transport failures are only logged, with no toast and no caller callback.
                    override fun failedCallBack(code: Int, msg: String) {
                        CommonDialogHelper.getInstance().hideProgress()
                        HLog.d(TAG, "老师端-获取题目详情 failedCallBack: code=$code msg=$msg")
                    }
                })
    }

    /**
     * isShow only controls showing the progress; both callbacks hide it regardless. With isShow =
     * false, a dialog opened elsewhere is still closed. failedInvoke defaults to a no-op.
     */
    fun postQuestionOperate(answerRoomId: Long, taskId: Long,
                            teaQuestionOperateReqBean: TeaQuestionOperateReqBean,
                            isShow: Boolean = true, failedInvoke: (String) -> Unit = {},
                            successInvoke: () -> Unit) {

        val requestUrl = String.format(Locale.getDefault(), DetailRequestInterface.TEA_POST_QUESTION_OPERATE,
                answerRoomId, UserBasicsBean.mUserId, taskId)
        Log.d(TAG, "老师端-题目操作 请求url=$requestUrl questionOperateReqBean=$teaQuestionOperateReqBean")
        if (isShow) {
            CommonDialogHelper.getInstance().showProgress()
        }
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
                HttpRequest.RequestMethod.POST,
                requestUrl,
                teaQuestionOperateReqBean,
                object : BaseRequestCallBack<BaseResultBean<Any>>() {
                    override fun successCallBack(baseResultBean: BaseResultBean<Any>?) {
                        Log.d(TAG, "老师端-题目操作 successCallBack: resBean=$baseResultBean")
                        CommonDialogHelper.getInstance().hideProgress()
                        // Only the code is checked; the response body is typed Any and ignored.
                        if (baseResultBean?.code == 200) {
                            successInvoke()
                        } else {
                            // The caller gets the server msg after a "失败：" prefix. A null msg
                            // becomes the text "null", e.g. "失败：null".
                            failedInvoke("失败：${baseResultBean?.msg}")
                            requestFailed("操作失败 ${baseResultBean?.code} ${baseResultBean?.msg}",
                                    "老师端-题目操作 failedCallBack: ${baseResultBean?.code} ${baseResultBean?.msg}")
                        }
                    }

                    override fun failedCallBack(code: Int, msg: String?) {
                        CommonDialogHelper.getInstance().hideProgress()
                        failedInvoke("失败：$msg")
                        requestFailed("操作失败 $code $msg", "老师端-题目操作 failedCallBack: code=$code msg=$msg")
                    }
                })
    }


    /**
     * POST body for postQuestionOperate. Because topicIds is an Array, the generated equals and
     * hashCode compare it by reference, so two beans with equal ids but separate arrays are not
     * equal.
     */
    data class TeaQuestionOperateReqBean(
            val opt: Int,
            val topicIds: Array<String>,
            val value: String,
    )

    /**
     * 请求失败的统一处理
     */
    private fun requestFailed(toastMsg: String, logMsg: String) {
        /**
         * Every failure path funnels here, so changing the toast or log here changes the
         * user-visible and logged output for every failure path in this helper.
         */
        ToastUtils.showShort(toastMsg)
        HLog.d(TAG, logMsg)
    }

    /**
     * 合并pdf
     */
    fun mergePdf(isShow: Boolean, uploadType: Int, fileName: String, images: List<String>,
                 successInvoke: (MergePdfInfo) -> Unit) {
        if (isShow) {
            CommonDialogHelper.getInstance().showProgress()
        }
        // No Locale is passed, so the default locale formats the values. ".pdf" is appended to
        // fileName, e.g. "unit3" becomes "unit3.pdf". Arguments fill user, upload type, then file
        // name; the image list itself is sent as the request body.
        val requestUrl = String.format(DetailRequestInterface.MERGE_TO_PDF, UserBasicsBean.mUserId, uploadType, fileName + ".pdf")
        //图片合并为一个PDF文件接口
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
                HttpRequest.RequestMethod.POST,
                requestUrl, images, object : BaseRequestCallBack<MergePdfReqBean>() {
            // This callback uses MergePdfReqBean directly rather than BaseResultBean, and its
            // parameter is non-null, unlike the other methods.
            override fun successCallBack(baseResultBean: MergePdfReqBean) {
                Log.d(TAG, "合成pdf successCallBack: resBean=$baseResultBean")
                if (isShow) {
                    CommonDialogHelper.getInstance().hideProgress()
                }
                // The merge succeeds only with code 200 and a pdfFile that is neither null nor
                // empty. Any other reply shows a toast instead.
                if (baseResultBean.code == 200 && baseResultBean.data.pdfFile != null && baseResultBean.data.pdfFile != "") {
                    successInvoke(baseResultBean.data)
                } else {
                    // As in failedCallBack, a refused merge also closes a progress the caller showed.
                    CommonDialogHelper.getInstance().hideProgress()
                    requestFailed("合成pdf失败 ${baseResultBean.code} ${baseResultBean.msg}", "合成pdf failedCallBack: ${baseResultBean.code} ${baseResultBean.msg}")
                }
            }

            // The progress is hidden even when isShow was false, matching the refused-merge branch
            // above.
            override fun failedCallBack(code: Int, msg: String) {
                CommonDialogHelper.getInstance().hideProgress()
                requestFailed("合成pdf失败 $code $msg", "合成pdf failedCallBack: code=$code msg=$msg")
            }
        })
    }


    /**
     * 创建直播任务
     */
    fun postCreateLykPrepareTask(roomId: Long, taskId: Long,
                                 createPrepareTaskBean: CreatePrepareTaskBean,
                                 successInvoke: (String) -> Unit) {
        // Unlike the question endpoints, the user id comes first here, then room and task. The
        // arguments must follow this template's order.
        val requestUrl = String.format(DetailRequestInterface.CREATE_PDF_PREPARE_TASK, UserBasicsBean.mUserId, roomId, taskId)
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
                HttpRequest.RequestMethod.POST,
                requestUrl,
                createPrepareTaskBean,
                object : BaseRequestCallBack<BaseResultBean<String>>() {
                    override fun successCallBack(baseResultBean: BaseResultBean<String>?) {
                        Log.d(TAG, "创建直播任务 successCallBack: resBean=$baseResultBean")
                        // The progress is hidden although this method never shows it. This relies
                        // on the caller having shown it if one is wanted.
                        CommonDialogHelper.getInstance().hideProgress()
                        if (baseResultBean?.code == 200) {
                            // successInvoke receives the fixed text "创建成功", not anything from the
                            // reply's data.
                            successInvoke("创建成功")
                        } else {
                            requestFailed("创建直播任务失败 ${baseResultBean?.code} ${baseResultBean?.msg}",
                                    "创建直播任务 failedCallBack: ${baseResultBean?.code} ${baseResultBean?.msg}")
                        }
                    }

                    override fun failedCallBack(code: Int, msg: String?) {
                        CommonDialogHelper.getInstance().hideProgress()
                        requestFailed("创建直播任务失败 $code $msg", "合成pdf failedCallBack: code=$code msg=$msg")
                    }
                })
    }

    /**
     * POST body for postCreateLykPrepareTask. Its fields are var, so a caller may change them
     * after building and before sending.
     */
    data class CreatePrepareTaskBean(
            var fileName: String,
            var fileUrl: String,
            var sourceId: String,
            var teaHeight: Int,
            var teaWidth: Int,
    )
}
