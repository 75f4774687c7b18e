/*
 * Keeps one shared, ordered list of live activities, so code without a context can find the top
 * one or finish them all. Every method reads or changes that single list.
 */
package com.xh.common.base

import android.app.Activity

/**
 * The live activities, the most recently created or resumed last. BusinessApp keeps it up to
 * date through activity lifecycle callbacks.
 */
object AppManager {

    private val activities = mutableListOf<Activity>()

    @JvmStatic
    fun getAppManager(): AppManager = this

    /** Adds the activity, or moves it to the top when it is already known. */
    fun addActivity(activity: Activity) {
        // Removing first keeps each activity in the list once, so a repeat add moves it to the
        // end.
        activities.remove(activity)
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun currentActivity(): Activity? = activities.lastOrNull()

    fun finishAllActivity() {
        // Finishes a copy, then clears the list at once, without waiting for each onDestroy.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
