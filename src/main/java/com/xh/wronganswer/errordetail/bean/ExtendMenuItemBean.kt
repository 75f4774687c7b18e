package com.xh.wronganswer.errordetail.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * @desc: 扩展菜单项
 *
 *
 */
data class ExtendMenuItemBean(
    var tagId: Int = 0,
    var textString: String,  //text
    var iconResId: Int = 0,  //icon
    override var itemType: Int = 0
) : MultiItemEntity
