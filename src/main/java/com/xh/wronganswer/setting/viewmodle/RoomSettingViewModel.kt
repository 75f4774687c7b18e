/*
 * Runs the network calls behind a room settings screen: saving the room, loading its members and
 * basic info, and leaving or dismissing it. Each outcome is published through a success and a
 * failure LiveData field. A success needs a non-null response with code 200. Any other response is
 * passed to the same failure handler as a transport failure, and that handler puts in a fixed
 * message when the server message is null or empty. The save and info calls show a progress dialog
 * and hide it on both paths.
 */
package com.xh.wronganswer.setting.viewmodle

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.common.base.BaseResBean
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomReqBean
import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomResBean
import com.xh.wronganswer.setting.bean.RoomMemberInfo
import com.xh.wronganswer.setting.bean.RoomMemberResBean

class RoomSettingViewModel: ViewModel() {
    /**
     * Receives the request bean that was sent, not data returned by the server.
     */
    var createOrUpdateSuccess = MutableLiveData<CreateOrUpdateRoomReqBean>()
    var createOrUpdateFailed = MutableLiveData<String>()

    var memberSuccess = MutableLiveData<List<RoomMemberInfo>>()
    var memberFailed = MutableLiveData<String>()

    /**
     * Shared by exitRoom and dismissRoom, so an observer cannot tell which call succeeded; both
     * set the same fixed text.
     */
    var dismissRoomSuccess = MutableLiveData<String?>()
    var dismissRoomFailed = MutableLiveData<String>()

    var roomInfoSuccess = MutableLiveData<CreateOrUpdateRoomReqBean>()
    var roomInfoFailed = MutableLiveData<String>()

    fun getRoomMemberList(roomId: Long) {
        RoomCommonModel.getRoomMemberList(roomId, {
             // The result is cast to RoomMemberResBean, so a response of any other type throws
             // ClassCastException here.
             memberSuccess.value = (it as RoomMemberResBean).data
        }, {
            memberFailed.value = it.msg
        })
    }

    /**
     * 创建或更新答疑室
     */
    fun createOrUpdateRoom(roomId: Long, createOrUpdateRoomReqBean: CreateOrUpdateRoomReqBean){
        val url = HttpRequestUrl.ROOM_CREATE_ROOM
        CommonDialogHelper.getInstance().showProgress()
        //roomId为0时新建用post，否则修改用patch
        val type = if(roomId == 0L) "post" else "patch"
        Log.d(TAG, "createOrUpdateRoom: url: $url")
        // Both creation and update use the same URL; only the HTTP method chosen above tells them
        // apart.
        HttpBusinessBaseReq.request(type, url, createOrUpdateRoomReqBean, object : BaseRequestCallBack<CreateOrUpdateRoomResBean>() {
            override fun successCallBack(obj: CreateOrUpdateRoomResBean?) {
                HLog.d(TAG, "创建或更新答疑室：${obj.toString()}")
                if(obj != null && obj.code == 200){
                    CommonDialogHelper.getInstance().hideProgress()
                    // The observer gets the request bean first. Then the room-created action is
                    // broadcast with an empty payload, for updates as well as creations.
                    createOrUpdateSuccess.value = createOrUpdateRoomReqBean
                    ContextMessage.sendMsg(CommonConstant.CRATE_ROOM_SUCESS_ACTION, "")
                }else {
                    // A null response becomes code -1 with a null message, so the failure handler
                    // shows "失败!" and also hides the progress dialog.
                    failedCallBack(obj?.code ?: -1, obj?.msg)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                HLog.d(TAG, "创建或更新答疑室失败：$code $msg")
                CommonDialogHelper.getInstance().hideProgress()
                if(msg.isNullOrEmpty()){
                    createOrUpdateFailed.value = "失败!"
                }else {
                    createOrUpdateFailed.value = msg
                }
            }
        })
    }

    //退出答疑室
    fun exitRoom(roomId: Long, currentStuMemberId: Long){
        //修改状态为退出老师成员
        RoomCommonModel.exitStu(currentStuMemberId, java.lang.Long.parseLong(UserBasicsBean.mUserId!!), 0, roomId, 11, {
            //可以退出
            dismissRoomSuccess.value = "成功"
        }, {
            //退出答疑室失败
            dismissRoomFailed.value = it.msg
        })
    }
    //解散答疑室
    fun dismissRoom(roomId: Long){
        val url = HttpRequestUrl.ROOM_DISMISS_ROOM
        val map = HashMap<String, Any>()
        map["qaRoomId"] = roomId
        // The non-null assertion throws if no user id is set. The id is sent as its string value,
        // while qaRoomId is sent as a Long.
        map["teacherId"] = UserBasicsBean.mUserId!!
        Log.d(TAG, "解散答疑室: url: $url")
        HttpBusinessBaseReq.request("delete", url, map, object : BaseRequestCallBack<BaseResBean>() {
            override fun successCallBack(obj: BaseResBean?) {
                Log.d(TAG, "解散答疑室: 成功: $obj")
                if(obj != null && obj.code == 200){
                    dismissRoomSuccess.value = "成功"
                }else {
                    failedCallBack(obj?.code ?: -1, obj?.msg)
                }
            }
            // Dismissal shows no progress dialog, so unlike the other handlers this one has
            // nothing to hide.
            override fun failedCallBack(code: Int, msg: String?) {
                if(msg.isNullOrEmpty()){
                    dismissRoomFailed.value = "解散失败!"
                }else {
                    dismissRoomFailed.value = msg
                }
            }
        })
    }

    //获取答疑室基本信息
    fun getRoomBasicInfo(roomId: Long){
        // The template is filled with roomId first and the user id second. A null user id is
        // written into the URL as the text "null" rather than throwing.
        val url = String.format(HttpRequestUrl.GET_ROOM_BASIC_INFO, roomId, UserBasicsBean.mUserId)
        CommonDialogHelper.getInstance().showProgress()
        // A GET sends no body, so null is passed in place of a request object.
        HttpBusinessBaseReq.request("get", url, null, object : BaseRequestCallBack<CreateOrUpdateRoomResBean>() {
            override fun successCallBack(obj: CreateOrUpdateRoomResBean?) {
                HLog.d(TAG, "获取答疑室：$obj")
                if(obj != null && obj.code == 200){
                    CommonDialogHelper.getInstance().hideProgress()
                    roomInfoSuccess.value = obj.data
                }else {
                    failedCallBack(obj?.code ?: -1, obj?.msg)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                HLog.d(TAG, "获取答疑室失败：$code $msg")
                CommonDialogHelper.getInstance().hideProgress()
                if(msg.isNullOrEmpty()){
                    roomInfoFailed.value = "答疑室信息失败!"
                }else {
                    roomInfoFailed.value = msg
                }
            }
        })
    }

    companion object {
        /**
         * Used as the log tag by both Log and HLog calls in this class.
         */
        const val TAG = "RoomSettingViewModel"
    }
}
