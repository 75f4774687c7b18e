package com.xh.wronganswer.home.model

/**
 *  @Description	创建作业接口请求bean
 */
data class ReqCreateTask(
        var desc: String,
        var live: Int,
        var liveTime: Long?,
        var questionNum: Int,
        var subject: Int,
        var submitEndTime: Long,
        var taskId: Int?,
        var userIds: List<Int>?
)
