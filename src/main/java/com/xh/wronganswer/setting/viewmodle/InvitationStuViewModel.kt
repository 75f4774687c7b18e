/*
 * Runs the two network calls behind student invitation and reports their results through LiveData.
 * searchStuInfo sends a GET for one 20-item page of students matching a keyword in a room.
 * inviteStu posts an invitation from the logged-in user to one student. Each call posts to its own
 * success or failure field, and a non-200 or empty reply goes down the same failure path as a
 * transport error. Only the search callbacks hide the shared progress dialog.
 */
package com.xh.wronganswer.setting.viewmodle

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.xh.common.base.BaseResBean
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.setting.bean.InvitationStuBean
import com.xh.wronganswer.setting.bean.InvitationStuInfo
import com.xh.wronganswer.setting.bean.InvitationStuResBean
import com.xh.wronganswer.setting.bean.InviteStuReq

import java.util.HashMap

class InvitationStuViewModel : ViewModel() {
    /**
     * Receives search results on success; searchStuFailed receives the error text.
     */
    var searchStuSuccess = MutableLiveData<InvitationStuBean>()
    var searchStuFailed = MutableLiveData<String>()
    /**
     * Receives the list position given to inviteStu after a successful invitation.
     */
    var inviteStuSuccess = MutableLiveData<Int>()
    var inviteFailed = MutableLiveData<String>()

    fun searchStuInfo(searchStr: String, roomId: Long, currentPage: Int) {
        val url = String.format(HttpRequestUrl.SEARCH_STU_INFO)
        val req = HashMap<String, Any>()
        req["keyword"] = searchStr
        req["page"] = currentPage
        req["size"] = 20
        req["roomId"] = roomId
        Log.d("InvitationStuViewModel", "inviteStu: 搜索学生url: " + url)
        Log.d("InvitationStuViewModel", "inviteStu: 搜索学生信息inviteStuReq: " + req)
        HttpBusinessBaseReq.request("get", url, req, object : BaseRequestCallBack<InvitationStuResBean>() {
            override fun successCallBack(baseResBean: InvitationStuResBean?) {
                CommonDialogHelper.getInstance().hideProgress()
                Log.d("InvitationStuViewModel", "  searchStuInfo successCallBack: " + baseResBean)
                // Success needs code 200 and non-null data. Anything else, including a null reply,
                // goes to failedCallBack, with code -1 when there is no reply.
                if (baseResBean?.code == 200 && baseResBean.data != null) {
                    searchStuSuccess.value = baseResBean.data
                } else failedCallBack(baseResBean?.code ?: -1, baseResBean?.msg)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                Log.d("InvitationStuViewModel", "searchStuInfo failedCallBack: code: $code,msg: $msg")
                CommonDialogHelper.getInstance().hideProgress()
                // A null or empty message is replaced with a generic failure text.
                if (msg.isNullOrEmpty()) searchStuFailed.value = "失败"
                else searchStuFailed.value = msg

            }
        })
    }

    /**
     * position is not sent to the server; it only comes back through inviteStuSuccess.
     */
    fun inviteStu(stuInfo: InvitationStuInfo, position: Int, roomId: Long) {
        val receiverId = stuInfo.userId
        val receiverName = stuInfo.logonName
        // The sender fields come from the logged-in user and the receiver fields from the chosen
        // student. mUserId is held as a string and parsed to a long here.
        val senderId = java.lang.Long.parseLong(UserBasicsBean.mUserId!!)
        // Both !! operators throw if the user data is missing, and parseLong throws if mUserId is
        // not numeric.
        val senderName = UserBasicsBean.userName!!
        val req = InviteStuReq(1, roomId, receiverId, receiverName, senderId, senderName)
        // roomId fills the URL pattern and is also carried in the request body.
        val url = String.format(HttpRequestUrl.ROOM_INVITATION, roomId)
        Log.d("InvitationStuViewModel", "inviteStu: 邀请学生url: " + url)
        Log.d("InvitationStuViewModel", "inviteStu: 邀请学生信息inviteStuReq: " + req)
        HttpBusinessBaseReq.request("post", url, req, object : BaseRequestCallBack<BaseResBean>() {
            override fun successCallBack(baseResBean: BaseResBean?) {
                Log.d("InvitationStuViewModel", "successCallBack: $baseResBean")
                // Any code other than 200, or a null reply, is treated as a failure, with code -1
                // when there is no reply.
                if (baseResBean?.code == 200) {
                    inviteStuSuccess.value = position
                } else failedCallBack(baseResBean?.code ?: -1, baseResBean?.msg)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                Log.d("InvitationStuViewModel", "failedCallBack: code: $code,msg: $msg")
                // Uses the same fallback text as the search when the message is null or empty.
                if (msg.isNullOrEmpty()) inviteFailed.value = "失败"
                else inviteFailed.value = msg

            }
        })
    }
}
