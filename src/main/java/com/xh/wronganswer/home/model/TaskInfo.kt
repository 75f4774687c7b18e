package com.xh.wronganswer.home.model

/**
 *  @Description	作业信息，也是创建和修改作业的请求体
 */
class TaskInfo(
        var desc: String,
        var live: Int,
        var liveTime: Long,
        var questionNum: Int,
        var submitEndTime: Long,
        var taskId: Int,
        var userIds: List<Int>?,
        /** 0 open, 1 closed (students can no longer submit). */
        var status: Int = 0
)
