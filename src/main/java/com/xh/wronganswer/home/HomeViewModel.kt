/*
 * Holds the home screen's state and pushes it to observers through stateChange, either when the
 * unread invite-message count comes back from HomeModel or when a room event arrives through
 * ContextMessage. One HomeState instance is reused: each update first clears the one-shot flags,
 * sets the fields for that event, and then posts the same object again. The listener is registered
 * in init and removed in onCleared, so it is active for exactly the ViewModel's lifetime.
 */
package com.xh.wronganswer.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomReqBean

class HomeViewModel : ViewModel() {
    val stateChange = MutableLiveData<HomeState>()
    /**
     * Each post sends this same instance, so an observer should read it at once rather than keep
     * it and compare it later.
     */
    private var state= HomeState()
    /**
     * Clears only the event flags; msgNum, roomInfo and roomId keep their last values, so an
     * observer must check the flags before acting on those fields.
     */
    private fun resetState(){
        state.updateRooms=false
        state.deleteRoom=false
        state.refreshRoomInfo=false
    }
    /**
     * 获取消息
     */
    fun getMsg() {
        HomeModel.getInviteMsgCount({
            resetState()
            // The success payload must be an Int, or the cast throws ClassCastException.
            state.msgNum=it as Int
            stateChange.value=state
        }, {

        })
    }

    private val msgListener = object : ContextMessage.IMessageListener {
        override fun onMessage(action: String, payload: Any?) {
            when (action) {
                CommonConstant.ACTION_ROOM_SETTING_UPDATE -> {
                    val roomInfo = payload as CreateOrUpdateRoomReqBean
                    resetState()
                    state.refreshRoomInfo=true
                    state.roomInfo=roomInfo
                    // Assigning value is LiveData's setValue, which must run on the main thread,
                    // so ContextMessage must deliver messages there.
                    stateChange.value=state
                }
                CommonConstant.ACTION_ROOM_DISMISS -> {
                    resetState()
                    state.deleteRoom=true
                    state.roomId=payload as Long
                    stateChange.value=state
                }
                // Triggers a fresh invite-count request and also flags that the room list needs
                // reloading.
                CommonConstant.MSG_LIST_AGREE_UPDATE, CommonConstant.CRATE_ROOM_SUCESS_ACTION -> {
                    getMsg()
                    resetState()
                    state.updateRooms=true
                    stateChange.value=state
                }
            }
        }
    }

    init {
        ContextMessage.addMessageListener(msgListener)
    }

    override fun onCleared() {
        super.onCleared()
        ContextMessage.removeMessageListener(msgListener)
    }
}
