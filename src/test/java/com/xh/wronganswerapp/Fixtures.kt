/*
 * Seeds the test server by two routes. createRoom and invite go through the app's own
 * HttpBusinessBaseReq.requestSync, while addStudent writes a Member straight into
 * AppRunner.server.store. click finds a TextView by its exact text among AppRunner.views(), climbs
 * to a clickable ancestor, clicks it and then drives the app. A failed request becomes an
 * AssertionError, so the test stops at the setup step.
 */
package com.xh.wronganswerapp

import android.view.View
import android.widget.TextView
import com.xh.common.base.BaseResBean
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomReqBean
import org.junit.Assert.assertEquals
import server.Member

/**
 * What the tests put on the server replacement, sent as the app's own requests, and the user's
 * taps on what the screen shows.
 */
object Fixtures {

    /** A 数学 room of stage 初中 owned by [teacherId]; answers its id. */
    fun createRoom(teacherId: Long, name: String, termId: Int = 71, termName: String = "七年级上", bookVersion: Int = 1): Long {
        // Set only inside successCallBack; if requestSync returns without calling it, 0 is
        // returned.
        var id = 0L
        HttpBusinessBaseReq.requestSync("post", HttpRequestUrl.ROOM_CREATE_ROOM, CreateOrUpdateRoomReqBean(
            name = name, subjectId = 2, subjectName = "数学", stageId = 2, stageName = "初中", termId = termId,
            termName = termName, bookVersion = bookVersion, bookVersionName = "人教版", stuCapacity = 40, teacherId = teacherId
        ), object : BaseRequestCallBack<BaseResultBean<ResRooms.Data>>() {
            override fun successCallBack(t: BaseResultBean<ResRooms.Data>) {
                id = t.data!!.qaRoomId
            }

            override fun failedCallBack(code: Int, msg: String?) {
                throw AssertionError("$code $msg")
            }
        })
        return id
    }

    /** Adds a member: [role] 3 a student, 2 a teacher who does not own the room. */
    fun addStudent(roomId: Long, studentId: Long, role: Int = 3) {
        val store = AppRunner.server.store
        store.members.add(Member(store.nextId("member"), roomId, studentId, role, store.now()))
    }

    /** The owner's invitation of [studentId] into the room. */
    fun invite(roomId: Long, teacherId: Long, studentId: Long) {
        // The room id fills the URL pattern. A success whose code is not 200 still fails the test,
        // with the server's msg as the message.
        HttpBusinessBaseReq.requestSync("post", String.format(HttpRequestUrl.ROOM_INVITATION, roomId),
            mapOf("type" to 1, "senderId" to teacherId, "receiverId" to studentId),
            object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(t: BaseResBean) {
                    assertEquals(t.msg, 200, t.code)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    throw AssertionError("$code $msg")
                }
            })
    }

    /** Taps what shows [text]: the view itself, or the nearest ancestor that takes clicks. */
    fun click(text: String) {
        // lastOrNull takes the last matching view in AppRunner.views() order, so when a text shows
        // twice the later view is tapped.
        var view: View? = AppRunner.views().lastOrNull { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on screen: ${AppRunner.screen()}")
        // When the TextView itself is not clickable, the loop climbs its parents. If none takes
        // clicks, view ends up null and the !! below throws.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        AppRunner.drive()
    }
}
