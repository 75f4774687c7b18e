package com.xh.wronganswer.msg.bean

/*
 * 消息列表实体类
 */
data class MsgInfoBean(
    var currPage: Int,
    var pageSize: Int,
    var totalCount: Int,
    var totalPage: Int,
    var list: List<MsgListInfo>
)
