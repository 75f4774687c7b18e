package com.xh.wronganswer.errordetail.viewmodel

/**
 * 题目上传请求
 */
class UploadQuestionReqBean(
    var code: String,
    var questionId: String,
    var sourceType: String,
    var topicUrl: String
)
