/*
 * Loads a page of the user's join messages and handles agree or refuse on one of them, reporting
 * through LiveData that the screen observes. getMsgList posts the page and then marks its unread
 * entries read. agreeApply and refuseApply share handle and differ only in the URL and in which
 * LiveData hears of success. Every non-200 reply is routed into the same failure path as a
 * transport error.
 */
package com.xh.wronganswer.msg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.common.base.BaseResBean
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.msg.bean.MsgInfoResBean
import com.xh.wronganswer.msg.bean.MsgListInfo

/**
 * The join messages (invitations and applications) of the user, 20 a page, and agree/refuse.
 * Failures post the server message, or "失败" when the server sends none.
 */
class MsgListViewModel : ViewModel() {
    /**
     * Receives null when the response has no list.
     */
    val msgListSuccess = MutableLiveData<MutableList<MsgListInfo>?>()
    val msgListFailed = MutableLiveData<String>()
    val handleFailed = MutableLiveData<HandleFailed>()
    /** The adapter position of the message agreed or refused. */
    val agreeSuccess = MutableLiveData<Int>()
    val refuseSuccess = MutableLiveData<Int>()

    /** A failed agree or refuse of the message at [position]; code 1006: the message expired. */
    class HandleFailed(val msg: String?, val code: Int, val position: Int)

    /** Room id 0 lists the messages of every room. Unread messages on the page are marked read. */
    fun getMsgList(roomId: Long, page: Int) {
        // The page size is fixed at 20; the caller picks the page number.
        val params = hashMapOf<String, Any>("page" to page, "size" to 20, "qaRoomId" to roomId)
        val url = String.format(HttpRequestUrl.MSG_LIST, UserBasicsBean.mUserId)
        HttpBusinessBaseReq.request("get", url, params, object : BaseRequestCallBack<MsgInfoResBean>() {
            override fun successCallBack(res: MsgInfoResBean?) {
                // A non-200 reply, or a null one (code -1), goes to failedCallBack, so the screen
                // sees a single failure path.
                if (res?.code != 200) return failedCallBack(res?.code ?: -1, res?.msg)
                val list = res.data?.list?.toMutableList()
                msgListSuccess.value = list
                // Marking read happens only after the list is posted, so the posted items keep
                // their unread state. No request is sent when nothing is unread.
                val unread = list.orEmpty().filter { it.isUnread }.map { it.eventId }
                if (unread.isNotEmpty()) markRead(roomId, unread)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                msgListFailed.value = if (msg.isNullOrEmpty()) "失败" else msg
            }
        })
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed mark-read is silent and the list is
     * not reloaded.
     */
    private fun markRead(roomId: Long, eventIds: List<Long>) {
        val params = hashMapOf("userId" to UserBasicsBean.mUserId, "qaRoomId" to roomId, "eventIds" to eventIds)
        HttpBusinessBaseReq.request("post", HttpRequestUrl.JOIN_MSG_READ, params, object : BaseRequestCallBack<BaseResBean>() {
            override fun successCallBack(res: BaseResBean?) {}

            override fun failedCallBack(code: Int, msg: String?) {}
        })
    }

    fun agreeApply(item: MsgListInfo, position: Int) {
        handle(HttpRequestUrl.ROOM_AGREE_TO_ROOM, item, position, agreeSuccess)
    }

    fun refuseApply(item: MsgListInfo, position: Int) {
        handle(HttpRequestUrl.ROOM_REFUSE_TO_ROOM, item, position, refuseSuccess)
    }

    private fun handle(urlFormat: String, item: MsgListInfo, position: Int, success: MutableLiveData<Int>) {
        // The format string takes the user id, then the event id.
        val url = String.format(urlFormat, UserBasicsBean.mUserId, item.eventId)
        HttpBusinessBaseReq.request("put", url, null, object : BaseRequestCallBack<BaseResBean>() {
            override fun successCallBack(res: BaseResBean?) {
                // Success reports the adapter position so the screen can update that row. A
                // non-200 reply falls through to failedCallBack, with code -1 for a null reply.
                if (res?.code == 200) success.value = position
                else failedCallBack(res?.code ?: -1, res?.msg)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                handleFailed.value = HandleFailed(if (msg.isNullOrEmpty()) "失败" else msg, code, position)
            }
        })
    }
}
