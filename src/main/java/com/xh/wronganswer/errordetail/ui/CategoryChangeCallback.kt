/*
 * Routes a menu choice: the fixed remove label calls removeFromCurrCategory, and any other label
 * calls changeCategory with the item's tagId and text.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.wronganswer.errordetail.bean.ExtendMenuItemBean

// 更改分类回调
internal class CategoryChangeCallback(
    private val extendMenuItemBean: ExtendMenuItemBean,
    private val fragment: ErrorDetailFragment
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        // The label is matched by exact text.
        if ("移除分类" == extendMenuItemBean.textString) {
            fragment.removeFromCurrCategory()
        } else {
            fragment.changeCategory(
                extendMenuItemBean.tagId,
                extendMenuItemBean.textString
            )
        }
    }
}
