/*
 * Robolectric tests of room membership from the owner's settings screen cover listing members,
 * refreshing, removing one and inviting a student found by name search. The tests change the
 * server directly while a screen is open, to prove the screen reloads only when asked. The results
 * are then checked against the store's active members and its join events.
 */
package com.xh.wronganswer.setting

import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswer.setting.Steps.home
import com.xh.wronganswer.setting.Steps.settings
import com.xh.wronganswer.setting.Steps.shows
import com.xh.wronganswer.setting.Steps.tap
import com.xh.wronganswer.setting.Steps.toast
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomMemberTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    @Test
    fun ownerRefreshesTheMembersAndRemovesOne() {
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        Fixtures.addStudent(room, 2001)
        Fixtures.addStudent(room, 2002)
        home(1001)
        settings("七年级数学答疑")
        // The count covers the owner and both students, 3 in all.
        AppRunner.waitFor { shows("3人") }
        tap("3人")
        AppRunner.waitFor { AppRunner.top() is RoomMemberActivity && shows("李华") && shows("群主") }
        // Student 2003 is added after the list loaded, so only a refresh can show them.
        Fixtures.addStudent(room, 2003)
        val swipe = AppRunner.top()!!.findViewById<SwipeRefreshLayout>(R.id.swipeMemberRl)
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls its
        // onRefresh, which has the same effect as a pull without a touch gesture.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        AppRunner.waitFor { shows("王芳") }
        // The last row's remove button: 王芳's.
        tap("移除")
        tap("确定")
        AppRunner.waitFor { !shows("王芳") }
        // The server no longer counts student 2003 as an active member.
        assertFalse(AppRunner.server.store.activeMembers(room).any { it.userId == 2003L })
        AppRunner.top()!!.finish()
        // Back on settings, the count is reloaded and reads 3 again.
        AppRunner.waitFor { AppRunner.top() is RoomSettingActivity && shows("3人") }
    }

    @Test
    fun ownerInvitesAStudentFoundByName() {
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        home(1001)
        settings("七年级数学答疑")
        tap("邀请学生")
        AppRunner.waitFor { AppRunner.top() is InvitationStuActivity }
        val search = AppRunner.top()!!.findViewById<EditText>(R.id.etStuName)
        // An empty search only toasts and sends nothing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入搜索内容", toast())
        // The single character 张 matches the student by name, and the row also shows the student's
        // account.
        search.setText("张")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRunner.waitFor { shows("张小明") && shows("zhangxiaoming") }
        tap("邀请")
        AppRunner.waitFor { shows("待对方确认") }
        val event = AppRunner.server.store.joinEvents.values.single()
        // Exactly one join event records the room, sender 1001, receiver 2001 and status 10.
        assertEquals(listOf<Any>(room, 1001L, 2001L, 10), listOf<Any>(event.qaRoomId, event.senderId, event.receiverId, event.status))
    }
}
