/*
 * Holds one page of InvitationStuInfo entries with Int paging counters; the list is non-null, so
 * an empty page is an empty list.
 */
package com.xh.wronganswer.setting.bean

data class InvitationStuBean(
    var currPage: Int,
    var pageSize: Int,
    var totalCount: Int,
    var totalPage: Int,
    var list: List<InvitationStuInfo>
)
