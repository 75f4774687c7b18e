/*
 * A single callback that the submission flow invokes with the current activity and the room and
 * task details.
 */
package com.xh.wronganswer.home

import android.app.Activity
import com.xh.wronganswer.home.model.SubmitInfo

/**
 * Handed in by the app: takes over a student's submission once the remaining count is known.
 */
interface SubmitListener {
    fun onSubmit(activity: Activity, info: SubmitInfo)
}
