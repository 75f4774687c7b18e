/*
 * Binds each RoomMemberInfo to a member row. roomStatus is a public var read on every bind, so a
 * change shows only in rows bound afterward. convert shows the avatar, or a TextAvatarDrawable
 * built from the user's name and id when there is none. It then toggles the split view from
 * item.isSplit and sets the owner and exit labels from item.role and roomStatus. Only the UPDATE
 * mode can show the exit label.
 */
package com.xh.wronganswer.setting.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.setting.bean.RoomMemberInfo
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R
import com.xuehai.provider.utils.TextAvatarDrawable

class MemberAdapter(var roomStatus: Int, data: MutableList<RoomMemberInfo>?):
    BaseQuickAdapter<RoomMemberInfo, BaseViewHolder>(R.layout.adapter_member_layout, data) {

    override fun convert(holder: BaseViewHolder, item: RoomMemberInfo) {
        val imageView = holder.getView<ImageView>(R.id.memberImageIv)
        val memberNameTv = holder.getView<TextView>(R.id.memberNameTv)
        val exitMemberTv = holder.getView<TextView>(R.id.memberExitTv)
        val ownerMemberTv = holder.getView<TextView>(R.id.memberOwnerTv)
        val splitView = holder.getView<View>(R.id.memberSplitView)

        if (TextUtils.isEmpty(item.avatar)) {
            imageView.setImageDrawable(TextAvatarDrawable(item.userName,item.userId))
        } else {
            SmartGlideUtil.loadImageCircle(item.avatar,imageView,R.drawable.morentouxiang)
        }
        memberNameTv.text = item.userName

        if (item.isSplit) {
            splitView.visibility = View.VISIBLE
        } else {
            splitView.visibility = View.GONE
        }
        // roomStatus is compared with the enum's ordinal, so reordering the RoomStatus constants
        // would change which int means UPDATE.
        if (roomStatus == CommonConstant.RoomStatus.UPDATE.ordinal){
            // In UPDATE mode, role 1 gets the owner label, role 2 gets neither label, and any
            // other role, 0 included, gets the exit label.
            when (item.role){
                1 -> {
                    ownerMemberTv.visibility = View.VISIBLE
                    exitMemberTv.visibility = View.GONE
                }
                2 -> {
                    ownerMemberTv.visibility = View.GONE
                    exitMemberTv.visibility = View.GONE
                }
                else -> {
                    ownerMemberTv.visibility = View.GONE
                    exitMemberTv.visibility = View.VISIBLE
                }
            }
        } else {//只展示群主
            // Here the exit label stays hidden for every role.
            if (item.role == 1) {
                ownerMemberTv.visibility = View.VISIBLE
                exitMemberTv.visibility = View.GONE
            } else {
                ownerMemberTv.visibility = View.GONE
                exitMemberTv.visibility = View.GONE
            }
        }
    }
}
