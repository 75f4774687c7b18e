/*
 * Robolectric tests of the student's message list cover invitation messages from teacher 1001,
 * paging through them, agreeing, refusing, and the answer for a room dismissed after the list was
 * shown. The shared Steps helpers sign in and open home, and tapIn reaches a button inside one
 * list row by climbing from that row's text. After each change the tests check the server's
 * membership, then go back home and check how it reflects that change.
 */
package com.xh.wronganswer.msg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.wronganswer.home.HomeActivity
import com.xh.wronganswer.setting.Steps.home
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

@RunWith(RobolectricTestRunner::class)
class MsgListTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /** Rooms 答疑室1..n of 王老师, each with an invitation of 张小明; answers their ids. */
    private fun invitations(n: Int) = (1..n).map { Fixtures.createRoom(1001, "答疑室$it").also { room -> Fixtures.invite(room, 1001, 2001) } }

    /** Opens the student's messages from home; the newest is the invitation into [room]. */
    private fun messages(room: String) {
        home(2001)
        tap("消息")
        // Waits until the list shows the newest invitation, which confirms that the first page has
        // loaded.
        AppRunner.waitFor { AppRunner.top() is MsgListActivity && shows("王老师老师邀请你加入\"$room\"") }
    }

    /** Taps [button] in the row of the message about [room]. */
    private fun tapIn(room: String, button: String) {
        // Matching the end of the text, closing quote included, keeps "答疑室2" from also matching
        // "答疑室21".
        var row: View = AppRunner.views().filterIsInstance<TextView>().first { it.text.endsWith("\"$room\"") }
        // Climbs from the text to the direct child of the RecyclerView, which is the whole row.
        while (row.parent !is RecyclerView) row = row.parent as View
        // Lets 600 ms pass on the looper so the button's quick-click guard accepts the tap.
        AppRunner.drive(600)
        (row as ViewGroup).findViewById<TextView>(if (button == "同意") R.id.agreeTv else R.id.refuseTv).performClick()
        AppRunner.drive()
    }

    @Test
    fun studentPagesInvitationsAgreesAndSeesAnExpiredOne() {
        val rooms = invitations(21)
        messages("答疑室21")
        val list = AppRunner.top()!!.findViewById<RecyclerView>(R.id.msgRecycleView)
        // Twenty of the 21 invitations come on the first page; scrolling near the end loads the
        // last one.
        assertEquals(20, list.adapter!!.itemCount)
        list.smoothScrollToPosition(19)
        AppRunner.waitFor { list.adapter!!.itemCount == 21 }
        // Scrolls back to the top so the row for 答疑室21 is laid out before tapIn searches for it.
        list.scrollToPosition(0)
        AppRunner.drive()
        tapIn("答疑室21", "同意")
        AppRunner.waitFor { shows("已同意") }
        // rooms[20] is 答疑室21, which now counts student 2001 as an active member.
        assertTrue(AppRunner.server.store.activeMembers(rooms[20]).any { it.userId == 2001L })
        // Dismissed after the list was shown: agreeing answers 1006 and the row shows it expired.
        AppRunner.server.store.rooms[rooms[19]]!!.dismissTime = 1
        tapIn("答疑室20", "同意")
        AppRunner.waitFor { shows("已过期") }
        assertEquals("答疑室已解散", toast())
        AppRunner.top()!!.finish()
        // Home lists the room that was joined.
        AppRunner.waitFor { AppRunner.top() is HomeActivity && shows("答疑室21") }
    }

    @Test
    fun refusingAddsNoMemberAndHomeCountsWhatIsLeft() {
        val rooms = invitations(2)
        messages("答疑室2")
        // The refused invitation is the newest one, 答疑室2.
        tapIn("答疑室2", "拒绝")
        AppRunner.waitFor { shows("已拒绝") }
        assertFalse(AppRunner.server.store.activeMembers(rooms[1]).any { it.userId == 2001L })
        AppRunner.top()!!.finish()
        AppRunner.waitFor { AppRunner.top() is HomeActivity }
        val count = AppRunner.top()!!.findViewById<TextView>(R.id.tvMsgNum)
        // Only the invitation to 答疑室1 is still pending, so home's badge reads 1.
        AppRunner.waitFor { count.text == "1" }
    }
}
