/*
 * Bridges RoomCommonModel to the UI: each method starts a request and posts the outcome into one
 * success or one failure LiveData for observers.
 */
package com.xh.wronganswer.setting.viewmodle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.setting.bean.RoomMemberInfo
import com.xh.wronganswer.setting.bean.RoomMemberResBean

class RoomMemberViewModel : ViewModel() {
    var memberSuccess = MutableLiveData<List<RoomMemberInfo>>()
    var memberFailed = MutableLiveData<String>()
    var exitStuSuccess = MutableLiveData<Int>()//退出学生
    var exitStuFailed = MutableLiveData<String>()


    fun getRoomMemberList(roomId: Long) {
        RoomCommonModel.getRoomMemberList(roomId, {
            // The model passes the RoomMemberResBean itself, so the cast holds, and only its data
            // list is published.
            memberSuccess.value=(it as RoomMemberResBean).data
        }, {
            memberFailed.value = it.msg
        })
    }


    fun exitStu(stuInfo: RoomMemberInfo, position: Int, roomId: Long) {
        // Always passes type 13, so this takes the kick path with the current user as operator;
        // the !! throws if no user id is set.
        RoomCommonModel.exitStu(stuInfo.memberId, UserBasicsBean.mUserId!!.toLong(), position, roomId, 13, {
            // 退出学生成功
            exitStuSuccess.value = position
        }, {
            // 退出学生失败
            exitStuFailed.value = it.msg
        })
    }


}
