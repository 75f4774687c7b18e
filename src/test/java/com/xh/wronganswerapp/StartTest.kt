/*
 * Tests the app's start-up under Robolectric against AppServer, started in setUp and stopped in
 * tearDown. Each test signs a user in, launches the start activity and waits for the screen it
 * should reach. The cases cover a teacher seeing only owned rooms, a student seeing only joined
 * rooms, a missing platform user closing the app, and a server that is first down and then reached
 * on retry.
 */
package com.xh.wronganswerapp

import android.widget.TextView
import com.xh.wronganswer.R
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        AppRunner.startServer()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    @Test
    fun teacherStartsOnHomeWithTheRoomsTheyOwn() {
        Fixtures.createRoom(1001, "七年级数学答疑")
        Fixtures.createRoom(1002, "李老师的答疑室")
        AppRunner.signIn(1001)
        val start = AppRunner.launch()
        val status = start.findViewById<TextView>(R.id.service_state_tv)
        // status belongs to the start activity, so this wait checks that the start screen showed
        // 获取用户信息 on the way to home.
        AppRunner.waitFor { status.text == "获取用户信息" }
        AppRunner.waitFor { AppRunner.top() is HomeActivity && "七年级数学答疑" in AppRunner.screen() }
        assertFalse("李老师的答疑室" in AppRunner.screen())
        assertEquals("王老师", UserBasicsBean.userName)
        // The teacher's subjects are those of their abilities.
        assertEquals(listOf("数学"), UserBasicsBean.getSubjectList().map { it.name })
    }

    @Test
    fun studentStartsOnHomeWithTheRoomsTheyAreIn() {
        val joined = Fixtures.createRoom(1001, "七年级数学答疑")
        Fixtures.createRoom(1001, "八年级数学答疑")
        Fixtures.addStudent(joined, 2001)
        AppRunner.signIn(2001)
        AppRunner.launch()
        AppRunner.waitFor { AppRunner.top() is HomeActivity && "七年级数学答疑" in AppRunner.screen() }
        assertFalse("八年级数学答疑" in AppRunner.screen())
        assertFalse("筛选" in AppRunner.screen())
    }

    @Test
    fun withNoPlatformUserTheLoginDialogExits() {
        AppRunner.signIn(null)
        AppRunner.launch()
        AppRunner.waitFor { "请从平台登陆" in AppRunner.screen() }
        Fixtures.click("确定")
        // After 确定 no activity is left on top, so the app has finished.
        assertNull(AppRunner.top())
    }

    @Test
    fun unreachableServerOffersRetryThatGoesOnOnceItIsUp() {
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the first start-up cannot connect.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("xh.server", "http://127.0.0.1:$port")
        AppRunner.signIn(1001)
        val start = AppRunner.launch()
        AppRunner.waitFor { "重试" in AppRunner.screen() }
        assertEquals("获取服务失败", start.findViewById<TextView>(R.id.service_state_tv).text)
        assertFalse(AppRunner.top() is HomeActivity)
        // The new AppServer shares the first one's store, so it serves the same data on the dead
        // port. The finally stops it even if the wait fails.
        val server = AppServer(AppRunner.server.store).start(port)
        try {
            Fixtures.click("重试")
            AppRunner.waitFor { AppRunner.top() is HomeActivity && "王老师" in AppRunner.screen() }
        } finally {
            server.stop()
        }
    }
}
