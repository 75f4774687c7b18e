/*
 * Robolectric tests of RoomSettingActivity follow room creation through to how home reflects it.
 * They also cover editing by the owner, dismissing by the owner, the read-only view of another
 * teacher, and a student leaving. The dialogs are reached through the last EditText on screen,
 * which is the top dialog's field. The server is stopped and restarted on the same port and store
 * to test a rename that fails mid-edit. Each change is checked against the store's rooms and
 * members, and against what home and the room screen show afterwards.
 */
package com.xh.wronganswer.setting

import android.widget.EditText
import android.widget.ImageView
import com.xh.wronganswer.history.HistoryListActivity
import com.xh.wronganswer.home.HomeActivity
import com.xh.wronganswer.home.RoomActivity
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.AppServer

@RunWith(RobolectricTestRunner::class)
class RoomSettingTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    @Test
    fun teacherCreatesARoomThatShowsOnHome() {
        home(1001)
        tap("创建")
        AppRunner.waitFor { AppRunner.top() is RoomSettingActivity }
        val screen = AppRunner.top()!!
        screen.findViewById<EditText>(R.id.roomNameEt).setText("七年级数学答疑")
        tap("保存")
        // Saving with only a name set is refused until the attributes are chosen.
        assertEquals("请选择属性!", toast())
        tap("请选择")
        // The picker opens on defaults, with the textbook for 七年级上 already listed.
        AppRunner.waitFor { shows("人教版数学七年级上册") }
        // Picking the subject again clears the levels under it.
        tap("数学")
        // Lets the cleared levels redraw before confirming.
        AppRunner.settle()
        tap("确定")
        // Confirming with no stage chosen toasts and keeps the picker open.
        assertEquals("请选择学段", toast())
        tap("初中")
        AppRunner.settle()
        tap("七年级下")
        AppRunner.waitFor { shows("人教版数学七年级下册") }
        tap("人教版数学七年级下册")
        tap("确定")
        // The chosen path shows as subject/stage/term/textbook joined by slashes.
        AppRunner.waitFor { shows("数学/初中/七年级下/人教版数学七年级下册") }
        screen.findViewById<EditText>(R.id.stuNumEt).setText("12345678901")
        // An 11-digit capacity is held at 99.
        assertEquals("99", screen.findViewById<EditText>(R.id.stuNumEt).text.toString())
        screen.findViewById<EditText>(R.id.stuNumEt).setText("40")
        screen.findViewById<EditText>(R.id.roomDescEt).setText("期中复习")
        tap("公开")
        tap("保存")
        AppRunner.waitFor { AppRunner.top() is HomeActivity && shows("七年级数学答疑") }
        assertEquals("创建成功", toast())
        val room = AppRunner.server.store.rooms.values.single()
        // publicTag 1 follows the 公开 choice, and capacity 40 is the last value typed.
        assertEquals(listOf(1001L, 40, 1, "七年级下", "期中复习"),
            listOf(room.teacherId, room.stuCapacity, room.publicTag, room.termName, room.description))
    }

    @Test
    fun ownerEditsTheRoomAndHomeFollows() {
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        home(1001)
        settings("七年级数学答疑")
        // Tapping the name opens the rename dialog, which only the owner gets.
        tap("七年级数学答疑")
        AppRunner.waitFor { shows("修改名称") }
        AppRunner.views().filterIsInstance<EditText>().last().setText("七年级数学培优")
        tap("保存")
        // The dialog closes and settings shows the new name once the server answers.
        AppRunner.waitFor { toast() == "更新成功" && !shows("修改名称") && shows("七年级数学培优") }
        // A count pasted too long for a number is held at 99.
        AppRunner.drive(600)
        AppRunner.top()!!.findViewById<EditText>(R.id.stuNumEt).performClick()
        AppRunner.waitFor { shows("修改学生上限") }
        AppRunner.views().filterIsInstance<EditText>().last().setText("12345678901")
        assertEquals("99", AppRunner.views().filterIsInstance<EditText>().last().text.toString())
        tap("取消")
        // A rename the server never gets is not sent again with the next edit.
        val server = AppRunner.server
        val port = server.port
        server.stop()
        tap("七年级数学培优")
        AppRunner.waitFor { shows("修改名称") }
        AppRunner.views().filterIsInstance<EditText>().last().setText("七年级数学提高")
        val toasts = ShadowToast.shownToastCount()
        tap("保存")
        // Any new toast marks the failed save as handled, whatever its text.
        AppRunner.waitFor { ShadowToast.shownToastCount() > toasts }
        tap("取消")
        // A new server over the old store lets the next edit succeed.
        AppRunner.server = AppServer(server.store).start(port)
        AppRunner.drive(600)
        AppRunner.top()!!.findViewById<EditText>(R.id.roomDescEt).performClick()
        AppRunner.waitFor { shows("修改描述") }
        val desc = AppRunner.views().filterIsInstance<EditText>().last()
        // The description dialog's hint tells it apart from the rename dialog.
        assertEquals("请输入答疑室描述", desc.hint.toString())
        desc.setText("期中复习")
        tap("保存")
        AppRunner.waitFor { !shows("修改描述") && shows("期中复习") }
        back()
        AppRunner.waitFor { AppRunner.top() is RoomActivity && shows("七年级数学培优") }
        tap("返回")
        // Home shows the surviving name 七年级数学培优 rather than the failed 七年级数学提高, together with the
        // new description.
        AppRunner.waitFor { AppRunner.top() is HomeActivity && shows("七年级数学培优") && shows("期中复习") }
        assertEquals("期中复习", AppRunner.server.store.rooms[room]!!.description)
    }

    @Test
    fun ownerDismissesTheRoomAndHomeDropsIt() {
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        home(1001)
        AppRunner.waitFor { shows("七年级数学答疑") }
        settings("七年级数学答疑")
        tap("解散答疑室")
        // Backing out of the confirmation leaves the room undismissed on the server.
        tap("我再想想")
        assertFalse(AppRunner.server.store.rooms[room]!!.dismissed)
        tap("解散答疑室")
        tap("解散")
        AppRunner.waitFor { AppRunner.top() is HomeActivity && !shows("七年级数学答疑") }
        assertEquals("解散成功！", toast())
        assertTrue(AppRunner.server.store.rooms[room]!!.dismissed)
    }

    @Test
    fun anotherTeacherViewsTheRoomReadOnlyAndCannotDismissIt() {
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        // Teacher 1002 joins with role 2, which makes them a member of the room without owning it.
        Fixtures.addStudent(room, 1002, role = 2)
        home(1002)
        settings("七年级数学答疑")
        // The defaults of createRoom show: not public, with the path for 七年级上.
        assertTrue(shows("不公开") && shows("数学/初中/七年级上/人教版"))
        tap("七年级数学答疑")
        assertFalse(shows("修改名称"))
        tap("解散答疑室")
        // A non-owner teacher gets the dismiss confirmation, with its tip text.
        assertTrue(shows(AppRunner.top()!!.getString(R.string.dismiss_room_tip)))
        tap("解散")
        // The dismiss path (not the leave one) runs, and the server keeps the room for its owner.
        AppRunner.waitFor { toast() == "只有创建者可以解散答疑室" }
        assertFalse(AppRunner.server.store.rooms[room]!!.dismissed)
    }

    @Test
    fun studentLeavesTheRoomAndHomeDropsIt() {
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        Fixtures.addStudent(room, 2001)
        home(2001)
        AppRunner.waitFor { shows("七年级数学答疑") }
        settings("七年级数学答疑")
        // A student sees "无" for an empty description, and cannot edit.
        assertTrue(shows("无"))
        tap("七年级数学答疑")
        assertFalse(shows("修改名称"))
        tap("退出答疑室")
        tap("退出")
        AppRunner.waitFor { AppRunner.top() is HomeActivity && !shows("七年级数学答疑") }
        assertEquals("退出成功！", toast())
        // Leaving removes student 2001 from the active members; the room itself stays.
        assertFalse(AppRunner.server.store.activeMembers(room).any { it.userId == 2001L })
        // The room the student left is among their past rooms, and viewed from there it offers no exit.
        tap("历史")
        AppRunner.waitFor { AppRunner.top() is HistoryListActivity }
        settings("七年级数学答疑")
        // Viewed from the history list, neither the dismiss action nor the leave action is shown.
        assertFalse(shows("解散答疑室") || shows("退出答疑室"))
    }

    /**
     * Advances the looper 600 ms before tapping the back arrow, so its quick-click guard accepts
     * the tap, then drives the looper so the previous screen comes back.
     */
    private fun back() {
        AppRunner.drive(600)
        AppRunner.top()!!.findViewById<ImageView>(R.id.backIv).performClick()
        AppRunner.drive()
    }
}
