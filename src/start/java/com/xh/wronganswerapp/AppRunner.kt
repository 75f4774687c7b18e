/*
 * Keeps a stack of ActivityControllers in launch order and pumps the paused main looper until the
 * app is quiet: drive is the loop that launch, waitFor and settle build on, and top and views read
 * the stack. Settings go in through system properties before launch; the stack, dialogs and both
 * hooks are cleared only by stop.
 */
package com.xh.wronganswerapp

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.xh.common.util.QuickClickCheckHelper
import com.xh.wronganswerapp.start.ui.impl.StartActivity
import com.xuehai.cwpmaker.CwpMaker
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.AppServer
import server.Store
import java.time.Duration

/**
 * Runs the real app in Robolectric against the server replacement, as the platform would: the
 * signed-in user and the server address are the settings the stand-ins read ("xh.user",
 * "xh.server"); activities the app starts are launched, finished ones destroyed and their results
 * handed back, a system screen (e.g. the picture picker) answers with [systemAnswer], another app
 * (the courseware recorder, installed) with [otherApp]; services the app starts are run. Used by the
 * start command (StartApp) and by the tests.
 */
object AppRunner {

    /**
     * Set by startServer; stop checks isInitialized, so a run against a server named in
     * "xh.server" leaves it unset.
     */
    lateinit var server: AppServer
    /**
     * Oldest first: top and drive read from the end, and a finishing activity's result goes to the
     * one just below it.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** What a system screen the app starts (an intent naming no activity) answers: its result data, null to cancel. */
    var systemAnswer: (Intent) -> Intent? = { null }

    /** What another app does when the app starts its activity: by default the recorder stand-in records. */
    var otherApp: (Intent) -> Unit = { CwpMaker.record(RuntimeEnvironment.getApplication(), it) }

    /** Starts the server replacement on the port "xh.server.port" names (0: a free one). */
    fun startServer(): AppServer {
        // Setting "xh.server" afterwards points the app at the port actually bound, also when 0
        // was asked for.
        server = AppServer().start(Integer.getInteger("xh.server.port", 0))
        System.setProperty("xh.server", server.baseUrl)
        return server
    }

    /** Signs the seed user in on the platform, or nobody when [userId] is null. */
    fun signIn(userId: Long?) {
        // A userId missing from the seed throws instead of signing nobody in; the token is built
        // from the id, e.g. "token-1001".
        val user = userId?.let { Store.fromSeed().user(it) ?: error("no user $it in the seed") }
        if (user == null) {
            System.clearProperty("xh.user")
        } else {
            System.setProperty("xh.user", Gson().toJson(mapOf(
                "userId" to user.userId.toString(), "schoolId" to user.schoolId, "username" to user.name,
                "accessToken" to "token-${user.userId}", "environment" to 1, "roles" to user.role
            )))
        }
    }

    /** Launches the app from its launcher screen with every permission it asks for granted. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // requestedPermissions is null for an app that asks for none, hence the empty array.
        val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: emptyArray()
        shadowOf(app).grantPermissions(*permissions)
        // Package lookups for CwpMaker.PACKAGE now find it as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = CwpMaker.PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = CwpMaker.PACKAGE }
        })
        // A new process would know no earlier click; the app's statics outlive a test in this JVM.
        QuickClickCheckHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        start(Intent(app, StartActivity::class.java))
        drive()
        return top()!!
    }

    private fun start(intent: Intent) {
        // Only explicit intents reach here; setup() runs create, start, resume and visible before
        // the controller joins the stack.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        controllers.add(Robolectric.buildActivity(cls, intent).setup())
    }

    /** The activity on top: the last launched one that is not finishing. */
    fun top(): Activity? = controllers.map { it.get() }.lastOrNull { !it.isFinishing }

    /** The last launched activity is destroyed and made again, as when the screen turns. */
    fun recreate() {
        controllers.last().recreate()
    }

    /**
     * Runs what is due on the main thread, [millis] of app time passing, then launches the
     * activities the app started and destroys those that finished, handing their results back.
     */
    fun drive(millis: Long = 0) {
        val app = RuntimeEnvironment.getApplication()
        // idleFor moves the looper clock on by millis, running tasks as they come due; e.g.
        // drive(600) runs a task posted with a 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        while (true) {
            // Each round first runs what is due now, since a launch, result or service may post
            // more; the loop ends only when nothing was started and nothing is finishing.
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(app).nextStartedActivity
            if (started != null) {
                // A system screen's result goes to the top activity: RESULT_OK with data when
                // systemAnswer returns some, RESULT_CANCELED otherwise.
                if (started.component == null) {
                    val data = systemAnswer(started)
                    shadowOf(top()!!).receiveResult(started, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
                } else if (started.component!!.packageName != app.packageName) {
                    otherApp(started)
                } else {
                    start(started)
                }
                continue
            }
            val service = shadowOf(app).nextStartedService
            if (service != null) {
                // The service is found by resolving its intent, then created and given one start
                // command with startId 1; it is never destroyed here.
                val name = app.packageManager.resolveService(service, 0)!!.serviceInfo.name
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), service).create().startCommand(0, 1)
                continue
            }
            // The last finishing activity is handled first; when none is left the loop ends.
            val finished = controllers.lastOrNull { it.get().isFinishing } ?: break
            val index = controllers.indexOf(finished)
            val activity = finished.get()
            controllers.removeAt(index)
            // Its result goes to the activity below it, with the finished one's intent as the
            // request; the first activity has no caller.
            controllers.getOrNull(index - 1)?.get()?.let { caller ->
                val shadow = shadowOf(activity)
                shadowOf(caller).receiveResult(activity.intent, shadow.resultCode, shadow.resultIntent)
            }
            // The caller may start or finish more in reply, so the loop goes on.
            finished.pause().stop().destroy()
        }
    }

    /** Drives the app until [condition] holds, or fails with what the screen shows. */
    fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        // The deadline is in real time: background threads such as the server's need wall-clock
        // time, while the looper's clock moves only through drive.
        val end = System.nanoTime() + timeoutMillis * 1_000_000
        while (true) {
            drive()
            if (condition()) return
            if (System.nanoTime() > end) throw AssertionError("timed out; screen: ${screen()}")
            // Each round gives background work 20 ms of real time and the looper 20 ms of app
            // time, so delayed posts keep pace.
            Thread.sleep(20)
            drive(20)
        }
    }

    /** Drives the app until what the screen shows has not changed for [quietMillis]. */
    fun settle(quietMillis: Long = 1_500, timeoutMillis: Long = 15_000) {
        var last = screen()
        var since = System.nanoTime()
        waitFor(timeoutMillis) {
            val now = screen()
            if (now != last) {
                last = now
                since = System.nanoTime()
            }
            // True once the texts have stayed the same for quietMillis of real time, e.g. 1 500 ms
            // is 1.5e9 ns; any change restarts the count.
            System.nanoTime() - since > quietMillis * 1_000_000
        }
    }

    /** Destroys every activity left, then stops the server. */
    fun stop() {
        // Newest first; the hooks and shown dialogs are reset as well, so nothing reaches the next
        // run.
        controllers.reversed().forEach { it.pause().stop().destroy() }
        controllers.clear()
        ShadowDialog.reset()
        systemAnswer = { null }
        otherApp = { CwpMaker.record(RuntimeEnvironment.getApplication(), it) }
        if (::server.isInitialized) server.stop()
    }

    /** The views the screen shows, in order: the top activity's, then those of the dialogs and the pop-up over it. */
    fun views(): List<View> {
        val views = mutableListOf<View>()
        top()?.let { collect(it.window.decorView, views) }
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { collect(it.window!!.decorView, views) }
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.let { collect(it.contentView, views) }
        return views
    }

    /** The texts the screen shows, in order. */
    fun screen(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    private fun collect(view: View, views: MutableList<View>) {
        // Pre-order: a parent comes before its children, and a view not shown removes its whole
        // subtree from the list.
        if (!view.isShown) return
        views.add(view)
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), views) }
    }
}
