/*
 * Runs one launch as a JUnit test: it starts a server only when none is named, signs the user in,
 * lets the screen settle and prints it.
 */
package com.xh.wronganswerapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The start command: the server replacement (or the one "xh.server" points at), then the app as
 * the seed user that "xh.start.user" names (default 1001, a teacher; "none" for nobody signed in);
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // With "xh.server" set, AppRunner.server stays unset and stop leaves that server running.
        if (System.getProperty("xh.server") == null) {
            println("server replacement at ${AppRunner.startServer().baseUrl}")
        }
        // A value that is not a number, such as "none", signs nobody in.
        val user = System.getProperty("xh.start.user", "1001")
        AppRunner.signIn(user.toLongOrNull())
        AppRunner.launch()
        AppRunner.settle()
        println("== ${AppRunner.top()?.javaClass?.simpleName} ==")
        AppRunner.screen().forEach(::println)
        ShadowToast.getTextOfLatestToast()?.let { println("(toast) $it") }
        AppRunner.stop()
    }
}
