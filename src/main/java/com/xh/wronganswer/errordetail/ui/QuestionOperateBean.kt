package com.xh.wronganswer.errordetail.ui

/**
 * Sent with "post_question_operate" after an operation on one question: operateTag tells which
 * (0 typical, 1 strokes, 2 micro-course, 3 doubt, 4 tag, 5 returned, 6 deleted, ...), isSelect
 * whether it was set or cleared.
 */
data class QuestionOperateBean(
    val isFromCategoryList: Boolean = false,
    val topicId: Long,
    val operateTag: Int,
    val isSelect: Boolean? = null
)
