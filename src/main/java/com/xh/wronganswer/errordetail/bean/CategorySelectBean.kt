package com.xh.wronganswer.errordetail.bean

/**
 * @desc: 分类选择项
 *
 *
 */
data class CategorySelectBean(
    var tagId: Int = 0,
    val backgroundRes: Int = -1,
    val categoryName: String = "",  //分类名称
    val imageRes: Int = -1
)
