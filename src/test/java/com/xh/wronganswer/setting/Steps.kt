package com.xh.wronganswer.setting

import android.content.Intent
import com.xh.common.util.QuickClickCheckHelper
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.home.HomeActivity
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import org.robolectric.shadows.ShadowToast

/** Steps the room tests share. */
object Steps {

    /** Starts the app as [userId] and waits for home. */
    fun home(userId: Long) {
        // A new process would know no earlier click; the app's statics outlive a test here.
        QuickClickCheckHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        AppRunner.signIn(userId)
        AppRunner.launch()
        AppRunner.waitFor { AppRunner.top() is HomeActivity }
    }

    /** Opens the settings of a room in [status] as the room screen does, and waits for its name. */
    fun settings(roomId: Long, status: CommonConstant.RoomStatus, name: String) {
        val top = AppRunner.top()!!
        top.startActivity(Intent(top, RoomSettingActivity::class.java)
            .putExtra(CommonConstant.ROOM_ID, roomId).putExtra(CommonConstant.ROOM_STATUS, status.ordinal))
        AppRunner.waitFor { AppRunner.top() is RoomSettingActivity && name in AppRunner.screen() }
    }

    /** A user's tap after a pause: the app drops a tap within 500 ms of the one before. */
    fun tap(text: String) {
        AppRunner.drive(600)
        Fixtures.click(text)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun shows(text: String) = text in AppRunner.screen()
}
