/*
 * Holds the flags and payload HomeViewModel posts; HomeFragment reads updateRooms, deleteRoom with
 * roomId, refreshRoomInfo and msgNum.
 */
package com.xh.wronganswer.home

import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomReqBean

class HomeState {
    var updateRooms = false
    var deleteRoom = false
    var refreshRoomInfo = false
    var msgNum: Int = 0
    var roomInfo: CreateOrUpdateRoomReqBean? = null
    var roomId: Long = 0
}
