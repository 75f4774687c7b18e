/*
 * Forwards a submit result to HomeModel's submitListener, packaging the activity's room, task and
 * book/stage/subject/term info with the result.
 */
package com.xh.wronganswer.home

import com.xh.wronganswer.home.model.SubmitInfo

/**
 * @param activity 外部类引用
 */
internal class SubmitHandler(private val activity: RoomActivity) : (Any) -> Unit {

    override fun invoke(result: Any) {
        // With no listener set, the safe call makes this a no-op. The result must be an Int.
        HomeModel.submitListener?.onSubmit(
            activity,
            SubmitInfo(
                activity.roomId,
                activity.curTaskId,
                result as Int,
                activity.info.bookVersion,
                activity.info.stageId,
                activity.info.subjectId,
                activity.info.termId
            )
        )
    }
}
