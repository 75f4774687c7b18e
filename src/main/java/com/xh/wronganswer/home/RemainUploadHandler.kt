package com.xh.wronganswer.home

import android.util.Log
import com.xh.common.util.ToastUtils

/**
 * @param activity 外部类引用
 */
internal class RemainUploadHandler(private val activity: RoomActivity) : (Int) -> Unit {

    override fun invoke(remain: Int) {
        Log.d("getRemainUploadNum", "setTask: 老师此任务还能传几道题啊${remain}")
        // The remaining count caps how many questions the selection screen may pick. Zero or fewer
        // shows the limit toast instead.
        if (remain > 0) {
            // SelectUploadActivity ("answerRoomId", "taskId" as Long, "remain_max_upload_num") is
            // started here once the teacher upload screens are in the build.
        } else {
            ToastUtils.showShort("您的传题数量已达上限！")
        }
    }
}
