/*
 * Holds string keys naming detail-screen actions: switching a category name, posting a question
 * operation, reporting sent strokes, and selecting or unselecting material.
 */
package com.xh.wronganswer.errordetail.bean

object DetailActionUrl {


    /**
     * 切换分类名称
     */
    const val CHANGE_CATEGORY_NAME = "change_category_name"

    /**
     * 提交题目操作
     */
    const val POST_QUESTION_OPERATE = "post_question_operate"

    /**
     * 发送笔画成功
     */
    const val SEND_STROKES_SUCCESS = "send_strokes_success"

    /**
     * 选择或取消选择素材
     */
    const val SELECT_OR_UNSELECT_MATERIAL = "select_or_unselect_material"
}
