/*
 * Shared steps for the room tests, run through AppRunner and Fixtures. home signs in and launches
 * until HomeActivity is on top. settings goes from a listed room to RoomActivity and then to
 * RoomSettingActivity. Every tap first lets 600 ms of app time pass.
 */
package com.xh.wronganswer.setting

import com.xh.wronganswer.home.HomeActivity
import com.xh.wronganswer.home.RoomActivity
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import org.robolectric.shadows.ShadowToast

/** Steps the room tests share. */
object Steps {

    /** Starts the app as [userId] and waits for home. */
    fun home(userId: Long) {
        AppRunner.signIn(userId)
        AppRunner.launch()
        AppRunner.waitFor { AppRunner.top() is HomeActivity }
    }

    /** Opens the room [name] from the list shown (home or history), then its settings from the room screen. */
    fun settings(name: String) {
        AppRunner.waitFor { shows(name) }
        tap(name)
        AppRunner.waitFor { AppRunner.top() is RoomActivity }
        tap("设置")
        // The name is checked again so that the settings screen shown belongs to the room that was
        // tapped.
        AppRunner.waitFor { AppRunner.top() is RoomSettingActivity && shows(name) }
    }

    /** A user's tap after a pause: the app drops a tap within 500 ms of the one before. */
    fun tap(text: String) {
        AppRunner.drive(600)
        Fixtures.click(text)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun shows(text: String) = text in AppRunner.screen()
}
