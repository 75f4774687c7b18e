/*
 * Mutable holder for one page of MessageBean results with paging totals.
 */
package com.xh.wronganswer.home

class GetMessageResBean(
    var currPage: Int,
    var list: List<MessageBean>,
    var pageSize: String,
    var totalCount: Int,
    var totalPage: Int
)
