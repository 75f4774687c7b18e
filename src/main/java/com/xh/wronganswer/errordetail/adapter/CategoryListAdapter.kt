/*
 * Binds each question bean to a row of the shared material-selection layout. It loads the
 * thumbnail, then shows or hides the typical, doubt, stroke, micro-course and delete markers from
 * the bean's fields and the current user's role and id, and for students also the unread-message
 * markers. The selection overlay is always hidden here, since this list only displays items and
 * does not pick them.
 */
package com.xh.wronganswer.errordetail.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class CategoryListAdapter(data: MutableList<QuestionDetailBean>?) :
    BaseQuickAdapter<QuestionDetailBean, BaseViewHolder>(
        R.layout.layout_item_select_material, data
    ) {

    override fun convert(holder: BaseViewHolder, item: QuestionDetailBean) {
        SmartGlideUtil.loadImage(
            item.topicUrl,
            holder.getView(R.id.iv_student_thumbnail),
            ImageView.ScaleType.CENTER_CROP
        )
        holder.setGone(
            R.id.tv_typical_tag,
            item.isTypical == 0
        )

        //是否显示解惑标签
        var isShowDoubtTag = false
        if (item.isQuestion == 1) {
            // The doubt tag appears only for questions flagged 1, and then only to the owning
            // teacher or to the poster. A null mUserId makes the id comparison false.
            isShowDoubtTag = UserRoleConfig.isOwnerTeacher() || item.userId == UserBasicsBean.mUserId?.toInt()
        }
        holder.setGone(R.id.iv_doubt_tag, !isShowDoubtTag)

        holder.setGone(R.id.fl_stroke_tag, TextUtils.isEmpty(item.teacherPaintUrl))
        holder.setGone(R.id.fl_wk_tag, item.isMicroCourse == 0)

        holder.setGone(R.id.fl_select_click_area, true)

        // Label is "我的" (mine) for the current user's own item, "老师" (teacher) when the poster's
        // roles lack the student role, and otherwise the poster's name.
        holder.setText(
            R.id.tv_student_name,
            if (item.userId == UserBasicsBean.mUserId?.toInt()) "我的" else if (!item.roles.contains(UserRoleConfig.getROLE_STU())) "老师" else item.userName
        )

        // The delete entry is offered only to a student viewing their own item whose status is 1.
        val isShowDeleteTag =
            item.status == 1 && item.userId == UserBasicsBean.mUserId?.toInt() && UserRoleConfig.isStu()
        holder.setGone(
            R.id.cl_delete_question,
            !isShowDeleteTag
        )

        // Unread message markers: type 6 is stroke, type 7 is micro course
        if (UserRoleConfig.isStu()) {
            // A null unreadMessageRes makes find yield null, so the marker is hidden.
            val unreadStrokeMsg = item.unreadMessageRes?.find { it.type == 6 }
            holder.setGone(R.id.iv_strokes_msg, unreadStrokeMsg == null)

            val unreadWkMsg = item.unreadMessageRes?.find { it.type == 7 }
            holder.setGone(R.id.iv_wk_msg, unreadWkMsg == null)
        }
    }
}
