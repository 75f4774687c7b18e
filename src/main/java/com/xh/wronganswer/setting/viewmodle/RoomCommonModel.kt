/*
 * Wraps the two room HTTP calls, listing members and removing a member, behind lambda callbacks.
 * Each request goes through HttpBusinessBaseReq with a BaseRequestCallBack. Its success handler
 * sends null or non-200 responses into its own failure handler, so callers get either a success
 * value or a BaseResBean with a code and message.
 */
package com.xh.wronganswer.setting.viewmodle

import android.util.Log
import com.xh.common.base.BaseResBean
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.setting.bean.RoomMemberResBean

/**
 * 房间相关接口
 */
object RoomCommonModel {

    /**
     * Builds the URL from the room id and current user id and issues a GET. It hides the shared
     * progress dialog on every outcome but does not show it itself.
     */
    fun getRoomMemberList(roomId: Long, onSuccess: (Any) -> Unit, onFailed: (BaseResBean) -> Unit) {
        val memberUrl = String.format(HttpRequestUrl.ROOM_GET_ROOM_MEMBERS, roomId, UserBasicsBean.mUserId)
        Log.d("RoomCommonModel", "getRoomMemberList: 获取学生url: $memberUrl")
        HttpBusinessBaseReq.request("get", memberUrl, null, object : BaseRequestCallBack<RoomMemberResBean>() {
            override fun successCallBack(baseResBean: RoomMemberResBean?) {
                CommonDialogHelper.getInstance().hideProgress()
                Log.d("RoomCommonModel", "  getRoomMemberList successCallBack: $baseResBean")
                if (baseResBean == null || baseResBean.code != 200) {
                    // A null body or any code other than 200 reuses failedCallBack, so a null body
                    // reports code -1.
                    failedCallBack(baseResBean?.code ?: -1, baseResBean?.msg)
                } else {
                    onSuccess(baseResBean)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                Log.d("RoomCommonModel", "getRoomMemberList failedCallBack: code: $code,msg: $msg")
                onFailed(BaseResBean().apply {
                    this.code = code
                    // A null or empty server message is replaced by a fixed default, so onFailed
                    // always gets text.
                    this.msg = if (msg.isNullOrEmpty()) "失败" else msg
                })
            }
        })

    }

    /**
     * type==13踢人，否则退出房间
     */
    fun exitStu(memberId: Long, operatorId: Long, position: Int, roomId: Long, type: Int, onSuccess: (Any) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // type 13 selects the kick URL and any other value the exit URL, with the same parameters
        // either way.
        val url = if (type == 13) HttpRequestUrl.ROOM_KICK_OFF_ROOM else HttpRequestUrl.ROOM_EXIT_ROOM
        // Shown here and hidden in both callbacks, so each request closes the dialog it opened.
        CommonDialogHelper.getInstance().showProgress()
        val params = HashMap<String, Any>().apply {
            put("memberId", memberId)
            put("operatorId", operatorId)
            put("qaRoomId", roomId)
        }
        Log.d("RoomCommonModel", "exitStu: url: $url")
        HttpBusinessBaseReq.request("patch", url, params, object : BaseRequestCallBack<RoomMemberResBean>() {
            override fun successCallBack(baseResBean: RoomMemberResBean?) {

                Log.d("RoomCommonModel", "  exitStu successCallBack: $baseResBean")
                CommonDialogHelper.getInstance().hideProgress()
                if (baseResBean == null || baseResBean.code != 200) {
                    failedCallBack(baseResBean?.code ?: -1, baseResBean?.msg)
                } else {
                    // Returns the caller's list position instead of the response, so the UI can
                    // drop that row.
                    onSuccess(position)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                Log.d("RoomCommonModel", "exitStu failedCallBack: code: $code,msg: $msg")

                CommonDialogHelper.getInstance().hideProgress()
                onFailed(BaseResBean().apply {
                    this.code = code
                    this.msg = if (msg.isNullOrEmpty()) "失败" else msg
                })
            }
        })
    }

}
