package com.xh.wronganswer.errordetail.bean

import com.xh.common.base.BaseResBean

/**
 * 错题资讯视频查看详情
 */
data class MicroCourseViewInfoRes(
    var data: ArrayList<MicroCourseViewInfo>
) : BaseResBean()
