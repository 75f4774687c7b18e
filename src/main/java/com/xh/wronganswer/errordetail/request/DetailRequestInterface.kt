package com.xh.wronganswer.errordetail.request

import com.xh.wronganswer.base.HttpRequestUrl

/**
 * Templates for String.format, each prefixed with HttpRequestUrl.VERSION_CODE_V1 when this object
 * is first used. A %d slot needs an integer argument, since a String there throws
 * IllegalFormatConversionException, while %s accepts anything via toString.
 */
object DetailRequestInterface {
    private val TAG = "DetailRequestInterface"


    /**
     * 老师获取分组数据
     * p1:game, p2:userId, p3:taskid, p4：tagName
     * get请求
     */
    val TEA_GET_QUESTION_CATEGORY_DATA =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/teacher/%s/task/%s/tag/%s/topic"

    /**
     * 老师获取题目详情
     * p1:game, p2:userId, p3:taskid, p4:topicid
     * get请求
     */
    val TEA_GET_QUESTION_DATA =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/teacher/%s/task/%s/topic/%s"

    /**
     * 老师题目 重新编号，斜向切割
     * p1:game, p2:userId, p3:taskid
     * post请求
     */
    val TEA_POST_QUESTION_OPERATE =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/teacher/%s/task/%s/topic"

    // 图片合成为pdf
    var MERGE_TO_PDF =
            HttpRequestUrl.VERSION_CODE_V1 + "/task/image2Pdf?userId=%s&uploadType=%d&fileName=%s"

    /**
     * p1:userId (%s), p2:room and p3:task (%d, integer types only). Declared var, so the template
     * can be reassigned at runtime.
     */
    var CREATE_PDF_PREPARE_TASK =
            HttpRequestUrl.VERSION_CODE_V1 + "/task/users/%s/room/%d/task/%d/air_task"


    // 老师获取上传剩余题量
    //p1:game, p2:userId, p3:taskid
    //get请求
    val TEA_GET_LAST_UPLOAD_NUM =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/teacher/%s/task/%s/topic/remain"


    // 获取消息列表
    //get请求
    val TEA_GET_MESSAGES = HttpRequestUrl.VERSION_CODE_V1 + "/messages"


    // 老师上传题目
    //p1:game
    val TEA_UPLOAD_QUESTION =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%d/teacher/%s/task/%d/topic/submit"


    // 学生获取分组数据
    //p1:game, p2:userId, p3:taskid, p4：tagName
    //get请求
    val STU_GET_QUESTION_CATEGORY_DATA =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/stu/%s/task/%s/tag/%s/topic"


    // 学生获取题目详情
    //p1:game, p2:userId, p3:taskid, p4:topicid
    //GET请求
    val STU_GET_QUESTION_DATA =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/stu/%s/task/%s/topic/%s"

    // 学生修改或者添加标签或者笔记
    //p1:game, p2:userId, p3:taskId, p4:topicid
    //put
    val STU_PUT_QUESTION_OPERATE =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/stu/%s/task/%s/topic/%s"


    // 学生删除一道题
    //p1:game, p2:userId, p3:taskId, p4:topicid
    val STU_DELETE_QUESTION =
            HttpRequestUrl.VERSION_CODE_V1 + "/answerRoom/%s/stu/%s/task/%s/topic/%s"


    // 教师或其他学生 将消息标志为已读
    // request:  readType:消息类型，readIds: 读取的消息id
    //put请求
    val REMARK_MESSAGE_TO_READ =
            HttpRequestUrl.VERSION_CODE_V1 + "/messages/read?request=%s"

    /**
     * Holds no placeholders, so it can be used without formatting.
     */
    val QUERY_QUANTITY_QUESTION_DETAIL =
            HttpRequestUrl.VERSION_CODE_V1 + "/topics"
}
