/*
 * Binds each ErrorDetailBean to a list row. The item's imageUrl goes into the row's
 * ErrorDetailViewGroup along with two empty strings, and the name label is chosen per item.
 */
package com.xh.wronganswer.errordetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.errordetail.weiget.ErrorDetailViewGroup
import com.xh.wronganswermodule.R

class SelectMaterialDetailAdapter(data: MutableList<ErrorDetailBean>?) :
    BaseQuickAdapter<ErrorDetailBean, BaseViewHolder>(R.layout.layout_item_select_material_detail, data) {
    override fun convert(holder: BaseViewHolder, item: ErrorDetailBean) {
        (holder.getView(R.id.error_detail_view_group) as ErrorDetailViewGroup).setErrorDetail(item.imageUrl, "", "")
        // The label shows "我的" only when mUserId is non-null and its toInt() value equals
        // item.userId. If mUserId is null, the check short-circuits and item.userName is shown
        // instead.
        holder.setText(R.id.tv_user_name, if (UserBasicsBean.mUserId !=null && item.userId== UserBasicsBean.mUserId?.toInt())"我的" else item.userName)
    }
}
