/*
 * Switches the activity to a newly chosen task and shows the refresh spinner while it loads.
 */
package com.xh.wronganswer.home

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswer.home.model.TaskInfo

/**
 * @param activity 外部类引用
 */
internal class TaskInfoHandler(private val activity: RoomActivity) :
    (TaskInfo?) -> Unit {
    override fun invoke(info: TaskInfo?) {
        // A null task, or the task already shown, returns early, so the spinner is not started and
        // no reload happens.
        if (info == null || info.taskId == activity.curTaskId)
            return
        activity.findViewById<SwipeRefreshLayout>(com.xh.wronganswermodule.R.id.refreshView).isRefreshing = true
        activity.setTask(info)
    }
}
