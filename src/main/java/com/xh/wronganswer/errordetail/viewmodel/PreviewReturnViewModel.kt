/*
 * Issues two independent requests for a preview of returned questions: one marks a batch of
 * messages as read and one fetches question details. Each request publishes its result through its
 * own LiveData, which callers observe. A failed detail query sets null so observers can stop
 * waiting. A failed read mark only shows a toast and leaves its LiveData unchanged.
 */
package com.xh.wronganswer.errordetail.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.util.ToastUtils
import com.xh.networkclient.HttpRequest
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import com.xh.wronganswer.errordetail.request.DetailRequestInterface
import java.util.Locale

class PreviewReturnViewModel : ViewModel() {
    val queryQuantityQuestionResult = MutableLiveData<List<QuestionDetailBean>>()
    val remarkMessageToReadResult = MutableLiveData<String>()

    /**
     * 批量标记knows-center消息为已读
     */
    fun remarkMessageToRead(messageIds: String) {

        // The ids are formatted into the URL template, and the POST is sent with no body.
        val req = String.format(Locale.getDefault(), DetailRequestInterface.REMARK_MESSAGE_TO_READ, messageIds)
        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.POST, req, null, object : BaseRequestCallBack<BaseResultBean<Any>>() {
            override fun successCallBack(resultBean: BaseResultBean<Any>?) {
                // Posts the ids that were sent, not the response, once the server accepted them.
                if (resultBean?.code == 200) {
                    this@PreviewReturnViewModel.remarkMessageToReadResult.value = messageIds
                }
                Log.d("", "标记被打回消息为已读 successCallBack: $resultBean")
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg.toString())
            }
        })

    }

    /**
     * 批量获取打回题目详情
     */
    fun queryQuantityQuestionDetail(topicIds: String) {

        var req = DetailRequestInterface.QUERY_QUANTITY_QUESTION_DETAIL
        // topicIds is appended as the topicIds query parameter exactly as passed.
        req += "?topicIds=$topicIds"

        HttpBusinessBaseReq.baseHttpBusinessRequest("", HttpRequest.RequestMethod.GET, req, null, object : BaseRequestCallBack<BaseResultBean<List<QuestionDetailBean>>>() {
            override fun successCallBack(resultBean: BaseResultBean<List<QuestionDetailBean>>?) {
                val detailBeanList = resultBean?.data
                // Both a 200 code and non-null data are required; otherwise null is posted and the
                // server message is shown.
                if (resultBean?.code == 200 && detailBeanList != null) {
                    queryQuantityQuestionResult.value = detailBeanList
                } else {
                    queryQuantityQuestionResult.value = null
                    ToastUtils.showShort(resultBean?.msg.toString())
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                // Transport failures also post null, so a single observer handles every
                // non-success outcome.
                queryQuantityQuestionResult.value = null
                ToastUtils.showShort(msg.toString())
            }
        })

    }

}
