package com.xh.wronganswer.home.model

/**
 *  @Description	学生交题时房间与作业的信息
 */
data class SubmitInfo(
        var roomId: Long,
        var taskId: Int,
        var remainNum: Int,
        var bookVersion: Int,
        var stageId: Int,
        var subjectId: Long,
        var termId: Int
)
