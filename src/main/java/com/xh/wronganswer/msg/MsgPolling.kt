/*
 * Driven by a poll Runnable on the main looper that reschedules itself; either setter restarts it
 * at once. The first answer after setTopicIds only records a baseline, and later answers are
 * compared against it.
 */
package com.xh.wronganswer.msg

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.xh.common.base.AppManager
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.home.model.ResUnreadMsg

/**
 * Asks the server every [INTERVAL] ms for the signed-in user's unread correction and micro-course
 * messages (types 6 and 7) about the topics last given (setTopicIds), and hands the topics that
 * got a new one since the previous answer to the listener (setOnNewMsg). It polls for the screen
 * that set the listener, until that screen is destroyed.
 */
object MsgPolling {
    private const val INTERVAL = 10_000L
    private const val TYPES = "6,7"

    private val handler = Handler(Looper.getMainLooper())
    private var topicIds = ""
    private var listener: ((ResUnreadMsg.Data) -> Unit)? = null
    private var owner: Activity? = null
    /** Each topic's unread message types at the previous answer; null before the first one. */
    private var seen: Map<Long, Set<Int>>? = null

    fun setTopicIds(topicIds: String) {
        this.topicIds = topicIds
        seen = null
        restart()
    }

    fun setOnNewMsg(listener: (ResUnreadMsg.Data) -> Unit) {
        this.listener = listener
        owner = AppManager.getAppManager().currentActivity()
        restart()
    }

    private val poll = Runnable {
        // A null owner also counts as destroyed, so polling stops and the listener is dropped
        // instead of calling into a dead screen.
        if (owner?.isDestroyed != false) {
            listener = null
            owner = null
            return@Runnable
        }
        // Captured so that an answer for an older id set, arriving after setTopicIds changed it,
        // is ignored.
        val asked = topicIds
        HomeModel.getMsgCount(3, TYPES, topicId = asked, onSuccess = { data -> if (asked == topicIds) onAnswer(data) }, onFailed = {})
        restart(INTERVAL)
    }

    private fun restart(delay: Long = 0) {
        // Removing first keeps at most one poll queued. With no ids or no listener, nothing is
        // posted and polling stops.
        handler.removeCallbacks(poll)
        if (topicIds.isNotEmpty() && listener != null) handler.postDelayed(poll, delay)
    }

    private fun onAnswer(data: ResUnreadMsg.Data) {
        val now = data.details.orEmpty().associate { d -> d.id to d.unreadList.orEmpty().map { it.type }.toSet() }
        val before = seen
        seen = now
        if (before == null) return
        // A topic counts as changed when it has an unread type it lacked before. For example, {6}
        // then {6,7} is a change, {6,7} then {6} is not, and a topic absent from the last answer
        // is a change if it has any unread type.
        val changed = data.details.orEmpty().filter { d -> !before[d.id].orEmpty().containsAll(now[d.id].orEmpty()) }
        if (changed.isNotEmpty()) listener?.invoke(ResUnreadMsg.Data(changed.sumOf { it.unreadList.orEmpty().size }, changed))
    }
}
