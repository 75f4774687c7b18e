package com.xh.wronganswer.home

import android.os.Bundle
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.utils.openActivity

/**
 * @param activity 外部类引用
 */
internal class UnclassifiedTopicsHandler(private val activity: RoomActivity) : (Any) -> Unit {

    override fun invoke(result: Any) {
        // A missing topic list counts as zero.
        val size = activity.topicData?.noTagTopicInfoRes?.size ?: 0
        if (size > 0) {
            // Opens ClassifyActivity only when untagged topics exist, with request code
            // REQUEST_CLASSIFY so the result can be matched.
            activity.openActivity(ClassifyActivity::class.java, Bundle().apply {
                putInt("taskId", activity.curTaskId)
                putParcelable("info", activity.info)
                putParcelableArrayList("tags", activity.tags)
                putParcelableArrayList(
                    "list",
                    activity.topicData?.noTagTopicInfoRes
                )
            }, RoomActivity.REQUEST_CLASSIFY)
        } else {
            ToastUtils.showBottomShort("暂时没有未分类题目")
        }
    }
}
