/*
 * Wraps ErrorDetailFragment as a function, so invoking it with a MicroCourseJsonBean starts that
 * fragment's player.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean

class ViewWkPlayerCallback(private val fragment: ErrorDetailFragment) :
    (MicroCourseJsonBean) -> Unit {
    override fun invoke(playerInfo: MicroCourseJsonBean) {
        fragment.startPlayer(playerInfo)
    }
}
