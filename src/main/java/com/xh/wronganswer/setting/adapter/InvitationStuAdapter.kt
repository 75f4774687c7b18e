/*
 * Binds each InvitationStuInfo to a list row. convert loads the avatar, fills the name and logon
 * name, and then uses item.messageDto to choose between the invitation button and a status text.
 * With no messageDto, the button shows. Status 10 shows a pending text chosen by who sent the
 * message, 20 shows the joined text, and 30 or 40 bring the button back. Each listed case sets
 * both views' visibility, because a recycled row may still carry the other state.
 */
package com.xh.wronganswer.setting.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.setting.bean.InvitationStuInfo
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class InvitationStuAdapter(data: MutableList<InvitationStuInfo>?):
    BaseQuickAdapter<InvitationStuInfo, BaseViewHolder>(R.layout.adapter_invitation_stu_layout,data) {
    override fun convert(holder: BaseViewHolder, item: InvitationStuInfo) {
        val invitationBtn = holder.getView<TextView>(R.id.stuInvitationTv)
        val imageView = holder.getView<ImageView>(R.id.stuImageIv)
        val stuNameTv = holder.getView<TextView>(R.id.stuNameTv)
        val accountTv = holder.getView<TextView>(R.id.stuAccountTv)
        val invitationInfoTv = holder.getView<TextView>(R.id.invitationInfoTv)
        // An empty or null avatar skips the load and sets the default drawable directly; the
        // loader gets the same drawable as its fallback.
        if (!TextUtils.isEmpty(item.avatar)) {
            SmartGlideUtil.loadImageCircle(item.avatar,imageView,R.drawable.morentouxiang)
        } else {
            imageView.setImageResource(R.drawable.morentouxiang)
        }

        stuNameTv.text = item.name
        accountTv.text = item.logonName

        if (null == item.messageDto) {
            //没有任何邀请或申请信息
            invitationBtn.visibility = View.VISIBLE
            invitationInfoTv.visibility = View.GONE
        } else {
            when (item.messageDto!!.status) {
                10 -> {
                    invitationBtn.visibility = View.GONE
                    invitationInfoTv.visibility = View.VISIBLE
                    // If the message's sender is this row's student, the text waits on the
                    // teacher; otherwise it waits on the other side.
                    if (item.messageDto!!.senderId == item.userId) {
                        invitationInfoTv.text = "待老师确认"
                    } else {
                        invitationInfoTv.text = "待对方确认"
                    }
                }
                20 -> {
                    invitationBtn.visibility = View.GONE
                    invitationInfoTv.visibility = View.VISIBLE
                    invitationInfoTv.text = "已加入"
                }
                30,40 -> {
                    invitationBtn.visibility = View.VISIBLE
                    invitationInfoTv.visibility = View.GONE
                }
            }
        }
    }
}
