/*
 * Handles the number of questions still allowed for upload on the current task. A positive count
 * opens SelectUploadActivity with the room, the task and that count. Zero or less shows a
 * limit-reached toast.
 */
package com.xh.wronganswer.home

import android.content.Intent
import android.util.Log
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.errordetail.ui.SelectUploadActivity

/**
 * @param activity 外部类引用
 */
internal class RemainUploadHandler(private val activity: RoomActivity) : (Int) -> Unit {

    override fun invoke(remain: Int) {
        Log.d("getRemainUploadNum", "setTask: 老师此任务还能传几道题啊${remain}")
        // For example, remain 3 opens the picker capped at 3, while 0 shows the toast.
        if (remain > 0) {
            val intent = Intent(activity, SelectUploadActivity::class.java)
            intent.putExtra("answerRoomId", activity.roomId)
            // curTaskId is widened to Long here.
            intent.putExtra("taskId", activity.curTaskId.toLong())
            intent.putExtra("remain_max_upload_num", remain)
            activity.startActivity(intent)
        } else {
            ToastUtils.showShort("您的传题数量已达上限！")
        }
    }
}
