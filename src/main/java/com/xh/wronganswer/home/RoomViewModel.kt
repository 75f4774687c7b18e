/*
 * Turns app-wide messages and network results for an answer room into one mutable RoomState and
 * publishes it through stateChange. Each path that changes state first clears the one-shot flags
 * with resetState, then sets its own flag and data, then pushes the same state object, so an
 * observer checks which flag is true to decide what to refresh. The message listener is registered
 * when the model is created and removed in onCleared, so messages reach it only while the model
 * lives. The two request helpers bypass the state and hand results to a caller lambda, showing a
 * toast on a non-200 code or a failed request.
 */
package com.xh.wronganswer.home

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.util.ContextMessage
import com.xh.common.util.ToastUtils
import com.xh.networkclient.HttpRequest
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.request.DetailRequestInterface
import com.xh.wronganswer.errordetail.ui.QuestionOperateBean
import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomReqBean
import java.util.Locale

class RoomViewModel : ViewModel() {
    companion object {
        private const val TAG = "RoomViewModel"
    }

    /**
     * Emits the same RoomState instance every time, so observers should read it right away,
     * because the next event overwrites its fields.
     */
    val stateChange = MutableLiveData<RoomState>()

    private var state = RoomState()

    /**
     * Maps each action to a state change and returns after handling it; an unmatched action is
     * ignored. The payload is cast to the type each action carries, so a mismatched obj throws
     * ClassCastException.
     */
    private val msgListener = object : ContextMessage.IMessageListener {
        override fun onMessage(action: String, obj: Any?) {
            if (action == CommonConstant.ACTION_ROOM_SETTING_UPDATE) {
                val info = obj as CreateOrUpdateRoomReqBean
                resetState()
                state.refreshRoomInfo = true
                state.roomName = info.name
                stateChange.value = state
                return
            }
            if (action == CommonConstant.ACTION_ROOM_DISMISS) {
                resetState()
                state.close = true
                stateChange.value = state
                return
            }
            if (action == "change_category_name") {
                val tagId = obj as Int
                resetState()
                state.refreshTag = true
                state.tagId = tagId
                // postValue lets this branch run off the main thread; if another value is posted
                // before delivery, only the last is dispatched.
                stateChange.postValue(state)
                return
            }
            if (action == "post_question_operate") {
                val info = obj as QuestionOperateBean
                when (info.operateTag) {
                    // Tags 0, 4, 5 and 6 reload the whole topic list, tags 1, 2, 3 and 8 update a
                    // single topic, and any other tag changes nothing.
                    0, 4, 5, 6 -> {
                        resetState()
                        state.refreshTopic = true
                        stateChange.value = state
                    }

                    1, 2, 3, 8 -> {
                        // Operations coming from the category list are skipped here, which leaves
                        // the state and observers untouched.
                        if (info.isFromCategoryList) {
                            return
                        }
                        resetState()
                        state.refreshOneTopic = true
                        state.topicInfo = info
                        stateChange.value = state
                    }
                    else -> {}
                }
                return
            }
            if (action == CommonConstant.ACTION_STU_SUBMIT_SUCCESS) {
                resetState()
                state.doSubmit = true
                stateChange.postValue(state)
                return
            }

            if (action == CommonConstant.ACTION_TEA_UPLOAD_IMAGE_SUCCESS) {
                resetState()
                state.refreshTopic = true
                stateChange.postValue(state)
                return
            }
        }
    }

    init {
        ContextMessage.addMessageListener(msgListener)
    }


    /**
     * Only the flags are cleared; roomName, tagId, taskInfo, topicInfo, deleteIndex and
     * deleteTopicSuccess keep values from earlier events, so they are meaningful only when their
     * matching flag is set.
     */
    private fun resetState() {
        state.close = false
        state.refreshTopic = false
        state.refreshOneTopic = false
        state.doDelete = false
        state.refreshTaskInfo = false
        state.refreshRoomInfo = false
        state.doSubmit = false
        state.refreshTag = false
    }


    /**
     * 删除topic
     */
    fun deleteTopic(index: Int, roomId: Long, taskId: Long, topicId: Long) {
        // Both outcomes set doDelete and are told apart by deleteTopicSuccess; the index is stored
        // only on success, so the observer knows which row to remove.
        HomeModel.deleteTopic(roomId, taskId, topicId, { _ ->
            resetState()
            state.doDelete = true
            state.deleteTopicSuccess = true
            state.deleteIndex = index
            stateChange.value = state
        }, { _ ->
            resetState()
            state.doDelete = true
            state.deleteTopicSuccess = false
            stateChange.value = state
        })
    }


    fun getTaskInfo(roomId: Long, taskId: Long) {
        // On failure nothing is set or emitted, so the observer gets no signal.
        HomeModel.getTaskInfo(roomId, taskId, { taskInfo ->
            resetState()
            state.refreshTaskInfo = true
            state.taskInfo = taskInfo
            stateChange.value = state
        }, { _ ->
        })
    }

    /**
     * 获取剩余上传数量
     */
    fun getRemainUploadNum(answerRoomId: Long, taskId: Long, successInvoke: (Int) -> Unit) {
        // Fills the URL template with room id, current user id and task id in that order.
        val requestUrl = java.lang.String.format(
            Locale.getDefault(),
            DetailRequestInterface.TEA_GET_LAST_UPLOAD_NUM,
            answerRoomId,
            UserBasicsBean.mUserId,
            taskId
        )
        val requestCallback = object :
            BaseRequestCallBack<BaseResultBean<TopicRemainNumberBean?>?>() {
            override fun successCallBack(resultBean: BaseResultBean<TopicRemainNumberBean?>?) {
                val data = resultBean?.data
                // A 200 response whose topicRemainNumber is null passes 0 to the caller.
                if (resultBean?.code == 200 && data != null) {
                    successInvoke(data.topicRemainNumber ?: 0)
                } else {
                    // If msg is null, toString yields the text "null", which is what the toast
                    // shows.
                    ToastUtils.showShort(resultBean?.msg.toString())
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg.toString())
            }
        }
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.GET,
            requestUrl,
            null,
            requestCallback
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering keeps the global listener list from holding and messaging a cleared model.
        ContextMessage.removeMessageListener(msgListener)
    }


    /**
     * 学生端获取被打回的消息
     */
    fun startGetReturnMessage(
        getMessageReqBean: GetMessageReqBean,
        successInvoke: (MutableList<MessageBean>) -> Unit
    ) {
        val url = DetailRequestInterface.TEA_GET_MESSAGES

        Log.d(
            TAG,
            "学生获取被打回的消息 startGetReturnMessage: url=${url} qaRoomId=${getMessageReqBean.qaRoomId} taskId=${getMessageReqBean.taskId} mUserId=${UserBasicsBean.mUserId}"
        )
        val requestCallback = object :
            BaseRequestCallBack<BaseResultBean<GetMessageResBean?>?>() {
            override fun successCallBack(resultBean: BaseResultBean<GetMessageResBean?>?) {
                val num = resultBean?.data?.list?.size ?: 0
                Log.d(TAG, "学生获取被打回的消息 successCallBack: 被打回数量=$num")
                val data = resultBean?.data
                if (resultBean?.code == 200 && data != null) {
                    // The list is copied into a new mutable list, so the caller may change it
                    // without touching the response.
                    successInvoke(data.list.toMutableList())
                } else {
                    ToastUtils.showShort(resultBean?.msg.toString())
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg.toString())
            }
        }
        // Unlike getRemainUploadNum, the URL is fixed and the request bean carries the query
        // values.
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.GET,
            url,
            getMessageReqBean,
            requestCallback
        )
    }


}
