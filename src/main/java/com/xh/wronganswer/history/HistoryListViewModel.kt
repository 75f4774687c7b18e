/*
 * Fetches one page of history rooms for the signed-in user and publishes the result to the
 * activity through two LiveData streams. The endpoint is chosen by the user's role, and the user
 * id is formatted into it. The search text, page index and a page size are sent as parameters of a
 * GET request. A reply with code 200 publishes its rows, and any other outcome publishes an error
 * message.
 */
package com.xh.wronganswer.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.home.model.ResRooms

class HistoryListViewModel: ViewModel() {
    var historyListSuccess = MutableLiveData<List<ResRooms.Data>>()
    var historyListFailed = MutableLiveData<String>()

    fun getHistoryList(str: String = "", page: Int) {
        // Teachers and students use different endpoint templates, and the user id is filled into
        // whichever one applies.
        val url: String = if (UserBasicsBean.isTeacher){
            String.format(
                HttpRequestUrl.GET_HISTORY_ROOM_LIST_TEACHER,
                UserBasicsBean.mUserId
            )
        } else {
            String.format(
                HttpRequestUrl.GET_HISTORY_ROOM_LIST_STUDENT,
                UserBasicsBean.mUserId
            )
        }
        val map = hashMapOf<String, Any>()
        map["searchContent"] = str
        map["page"] = page
        // The page size is fixed at 20 per request.
        map["size"] = 20
        HttpBusinessBaseReq.request(
            "get",
            url,
            map,
            object : BaseRequestCallBack<ResRooms?>(){
                override fun successCallBack(historyInfoResBean: ResRooms?) {
                    // Only a non-null body with code 200 counts as success; anything else goes to
                    // failedCallBack, with code -1 when the body is missing.
                    if (historyInfoResBean != null && historyInfoResBean.code == 200) {
                        historyListSuccess.value = historyInfoResBean.data
                    } else {
                        failedCallBack(historyInfoResBean?.code ?: -1, historyInfoResBean?.msg)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    // Hides the shared progress dialog before the message is posted.
                    CommonDialogHelper.getInstance().hideProgress();
                    // A null or empty message is replaced by a fixed fallback text, so the
                    // observer always has something to show in its toast.
                    if (msg.isNullOrEmpty()) {
                        historyListFailed.value = "失败"
                    } else {
                        historyListFailed.value = msg
                    }
                }


            }
        )
    }

}
