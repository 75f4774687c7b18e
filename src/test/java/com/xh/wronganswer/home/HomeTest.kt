/*
 * Robolectric tests drive the home screen against a replacement server that each test starts
 * before it runs and stops after it ends. Each test seeds rooms or invitations through Fixtures
 * before it signs in and launches the app, because home loads what the server holds at the moment
 * it opens. The tests cover the term filter that narrows the room list, the unread count built
 * from pending invitations, and the two back presses needed to exit. The private home() helper
 * hands back the activity only once HomeActivity is on top.
 */
package com.xh.wronganswer.home

import android.view.KeyEvent
import android.widget.TextView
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

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    /**
     * Launches the app and blocks until HomeActivity is the top activity, so the cast on the
     * return line cannot hit a screen that is still loading.
     */
    private fun home(): HomeActivity {
        AppRunner.launch()
        AppRunner.waitFor { AppRunner.top() is HomeActivity }
        return AppRunner.top() as HomeActivity
    }

    @Test
    fun filterNarrowsTheRoomsToTheChosenTerm() {
        // The two rooms of teacher 1001 differ only in term (71 against 72), so a filter on either
        // term must hide exactly one of them.
        Fixtures.createRoom(1001, "七上答疑", termId = 71, termName = "七年级上")
        Fixtures.createRoom(1001, "七下答疑", termId = 72, termName = "七年级下")
        AppRunner.signIn(1001)
        home()
        AppRunner.waitFor { "七上答疑" in AppRunner.screen() && "七下答疑" in AppRunner.screen() }
        Fixtures.click("筛选")
        // It opens on the first subject, stage and term.
        AppRunner.waitFor { "七年级下" in AppRunner.screen() }
        // Tapping a term toggles it: 七年级下 joins the choice, and its textbook appears in the list
        // below.
        Fixtures.click("七年级下")
        AppRunner.waitFor { "人教版数学七年级下册" in AppRunner.screen() }
        // 七年级上 has been chosen since the filter opened, so this tap takes it out and its textbook
        // leaves the screen, leaving 七年级下 as the only term.
        Fixtures.click("七年级上")
        AppRunner.waitFor { "人教版数学七年级上册" !in AppRunner.screen() }
        Fixtures.click("确定")
        // After confirming, only the room of term 72 stays on home.
        AppRunner.waitFor { "七下答疑" in AppRunner.screen() && "七上答疑" !in AppRunner.screen() }
        // Reopened, it starts from the confirmed choice, and a changed choice narrows as chosen.
        Fixtures.click("筛选")
        AppRunner.waitFor { "人教版数学七年级下册" in AppRunner.screen() }
        // Toggling both terms the other way round must narrow the list to term 71 instead.
        Fixtures.click("七年级上")
        AppRunner.waitFor { "人教版数学七年级上册" in AppRunner.screen() }
        Fixtures.click("七年级下")
        AppRunner.waitFor { "人教版数学七年级下册" !in AppRunner.screen() }
        Fixtures.click("确定")
        AppRunner.waitFor { "七上答疑" in AppRunner.screen() && "七下答疑" !in AppRunner.screen() }
        Fixtures.click("筛选")
        // A third opening shows only the textbook of the last confirmed term, so the filter reads
        // back the confirmed choice and not the taps before it.
        AppRunner.waitFor { "人教版数学七年级上册" in AppRunner.screen() && "人教版数学七年级下册" !in AppRunner.screen() }
        // The screen turns with the filter open: home comes back.
        AppRunner.recreate()
        AppRunner.waitFor { AppRunner.top() is HomeActivity && "七上答疑" in AppRunner.screen() }
    }

    @Test
    fun inviteHeldByTheServerShowsAsTheUnreadCount() {
        // The invitation stays pending on the server, so home's badge can only learn of it by
        // asking the server once student 2001 signs in.
        val room = Fixtures.createRoom(1001, "七年级数学答疑")
        Fixtures.invite(room, 1001, 2001)
        AppRunner.signIn(2001)
        val home = home()
        val count = home.findViewById<TextView>(R.id.tvMsgNum)
        // The count arrives asynchronously, so the test waits for the badge to be shown before it
        // reads its text.
        AppRunner.waitFor { count.isShown }
        assertEquals("1", count.text)
    }

    @Test
    fun backShowsTheHintAndASecondPressExits() {
        AppRunner.signIn(2001)
        val home = home()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press only toasts the hint and keeps the activity alive; the second one,
        // sent straight after with the same event, finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(home.isFinishing)
    }
}
