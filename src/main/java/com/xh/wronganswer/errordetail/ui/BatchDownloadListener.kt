/*
 * Handles the end of a batch download-and-unzip by opening the player for one micro-course and
 * marking it read. After clearing the manager, a type-2 result dismisses the fragment's selection
 * dialog and launches PlayerViewActivity with the local path, online URL, course id and question
 * state. For a non-teacher with an unread item, markRead runs, and its callback updates the
 * fragment's unread messages and broadcasts refresh messages.
 */
package com.xh.wronganswer.errordetail.ui

import android.content.Intent
import com.xh.common.base.BaseActivity
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.msg.PlayerViewActivity
import com.xh.wronganswer.utils.download.CwpDownloadUnZipManger

// 播放微课回调
internal class BatchDownloadListener(
    private val fragment: ErrorDetailFragment,
    private val item: MicroCourseJsonBean,
    private val localPath: String
) : CwpDownloadUnZipManger.BatchDownloadFinishListener {
    override fun batchDownFinish(info: CwpDownloadUnZipManger.CwpUnzipAndDownloadInfo) {
        // Runs before the type check, so the manager is cleared on every finish callback, whatever
        // the type.
        CwpDownloadUnZipManger.clear()
        if (info.type == 2) {
            fragment.selectPlayWkDialogFragment?.dismissAllowingStateLoss()
            BaseActivity.intentLauncher(
                fragment.activity,
                PlayerViewActivity::class.java,
                Intent().apply {
                    putExtra(CommonConstant.CWP_LOCAL_PATH, localPath)
                    putExtra(CommonConstant.CWP_ONLINE_URL, item.url)
                    putExtra(CommonConstant.CWP_COURSE_ID, item.microCourseId)
                    putExtra("question_state", fragment.mQuestionState)
                })
            //应该判断所有微课已读
            if (!fragment.mIsTeacher && item.isUnread == true) {
                HomeModel.markRead(
                    listOf(7),
                    fragment.mAnswerRoomId, fragment.mTaskId, fragment.mTopicId, item.microCourseId
                ) {
                    // Elvis binds tighter than <=, so a null list counts as 0 and passes; with two
                    // items still flagged unread, 2 <= 1 fails and nothing is refreshed.
                    if (fragment.courseInfoList?.count { it.isUnread == true } ?: 0 <= 1) {
                        fragment.mQuestionDetailBean?.unreadMessageRes?.removeAll { it.type == 7 }
                        fragment.sendQuestionOperateMsg(8)
                        ContextMessage.sendMsg(CommonConstant.ACTION_REFRESH_ROOM_LIST, null)
                        ContextMessage.sendMsg(
                            CommonConstant.ACTION_REFRESH_TASK_LIST,
                            Pair(fragment.mTopicId, 7)
                        )
                    }
                }
            }
        }
    }
}
