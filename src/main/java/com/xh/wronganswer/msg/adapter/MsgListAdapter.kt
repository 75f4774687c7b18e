/*
 * Binds each MsgListInfo to one row of the message list: an avatar, the time, an optional divider,
 * a sentence about a room invitation or join request, and either agree/refuse buttons or a status
 * label. The sentence and labels depend on whether UserRoleConfig reports an owner teacher or a
 * student, and on the item's type, status and isMyself values. BaseQuickAdapter inflates
 * adapter_msg_list_layout and calls convert for each row it binds.
 */
package com.xh.wronganswer.msg.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.msg.bean.MsgListInfo
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R
import com.xuehai.provider.utils.TextAvatarDrawable

/**
 * 消息列表的适配器
 * */
class MsgListAdapter(data: MutableList<MsgListInfo>?) :
    BaseQuickAdapter<MsgListInfo, BaseViewHolder>(R.layout.adapter_msg_list_layout, data) {

    /**
     * Row views are reused, so each status branch sets the visibility of all three views agreeTv,
     * refuseTv and operateStatusTv instead of relying on the layout's initial state; a status
     * other than 10, 20, 30 or 40 changes none of them.
     */
    override fun convert(helper: BaseViewHolder, item: MsgListInfo) {
        val iconIv = helper.getView<ImageView>(R.id.msgImageIv)
        val agreeTv = helper.getView<TextView>(R.id.agreeTv)
        val refuseTv = helper.getView<TextView>(R.id.refuseTv)
        val operateStatusTv = helper.getView<TextView>(R.id.operateStatusTv)
        val msgContentTv = helper.getView<TextView>(R.id.msgContentTv)
        val msgTimeTv = helper.getView<TextView>(R.id.msgTimeTv)

        val splitView = helper.getView<View>(R.id.msgListSplitView)

        // An empty avatar, which is the MsgListInfo default, falls back to a TextAvatarDrawable
        // built from senderName and userId; otherwise the URL is loaded as a circle with the
        // morentouxiang drawable passed along.
        if (!TextUtils.isEmpty(item.avatar)) {
            SmartGlideUtil.loadImageCircle(item.avatar, iconIv, R.drawable.morentouxiang)
        } else {
            iconIv.setImageDrawable(TextAvatarDrawable(item.senderName, item.userId))
        }
        msgTimeTv.text = item.time

        // isSplit defaults to false, so the divider appears only when the data source sets it.
        if (item.isSplit) {
            splitView.visibility = View.VISIBLE
        } else {
            splitView.visibility = View.GONE
        }

        if (UserRoleConfig.isOwnerTeacher()) {
            // Type 1 gives "you invited recvName to join the room"; every other type gives
            // "senderName applied to join the room", e.g. senderName A and room R read as A
            // applied to join "R".
            msgContentTv.text = if (item.type == 1) {
                "你邀请${item.recvName}加入\"${item.qaRoomName}\""
            } else {
                "${item.senderName}申请加入\"${item.qaRoomName}\""
            }

            when (item.status) {
                // Pending: if the message is the teacher's own, only the "awaiting student" label
                // shows; otherwise agree and refuse are shown so the teacher can answer.
                10 -> {
                    if (item.isMyself) {
                        refuseTv.visibility = View.GONE
                        agreeTv.visibility = View.GONE
                        operateStatusTv.visibility = View.VISIBLE
                        operateStatusTv.text = "待学生处理"
                    } else {
                        refuseTv.visibility = View.VISIBLE
                        agreeTv.visibility = View.VISIBLE
                        operateStatusTv.visibility = View.GONE
                    }
                }
                20 -> {
                    refuseTv.visibility = View.GONE
                    agreeTv.visibility = View.GONE
                    operateStatusTv.visibility = View.VISIBLE
                    // Own messages read "agreed" and others "joined"; the student branch below
                    // uses the opposite pairing.
                    if (item.isMyself) {
                        operateStatusTv.text = "已同意"
                    } else {
                        operateStatusTv.text = "已加入"
                    }
                }
                30 -> {
                    refuseTv.visibility = View.GONE
                    agreeTv.visibility = View.GONE
                    operateStatusTv.visibility = View.VISIBLE
                    operateStatusTv.text = "已拒绝"
                }
                40 -> {
                    refuseTv.visibility = View.GONE
                    agreeTv.visibility = View.GONE
                    operateStatusTv.visibility = View.VISIBLE
                    operateStatusTv.text = "已过期"
                }
            }
        } else if (UserRoleConfig.isStu()) {
            // Type 3 gives "you applied to join the room"; any other type gives "teacher
            // senderName invited you to join".
            msgContentTv.text = if (item.type == 3) {
                "你申请加入\"${item.qaRoomName}\""
            } else {
                "${item.senderName}老师邀请你加入\"${item.qaRoomName}\""
            }

            when (item.status) {
                // Pending mirrors the teacher case: the student's own request shows "awaiting
                // teacher", while an invitation from someone else shows the buttons.
                10 -> {
                    if (item.isMyself) {
                        refuseTv.visibility = View.GONE
                        agreeTv.visibility = View.GONE
                        operateStatusTv.visibility = View.VISIBLE
                        operateStatusTv.text = "待老师处理"
                    } else {
                        refuseTv.visibility = View.VISIBLE
                        agreeTv.visibility = View.VISIBLE
                        operateStatusTv.visibility = View.GONE
                    }
                }
                20 -> {
                    refuseTv.visibility = View.GONE
                    agreeTv.visibility = View.GONE
                    operateStatusTv.visibility = View.VISIBLE
                    if (item.isMyself) {
                        operateStatusTv.text = "已加入"
                    } else {
                        operateStatusTv.text = "已同意"
                    }
                }
                // Rejected and expired rows look the same for both roles.
                30 -> {
                    refuseTv.visibility = View.GONE
                    agreeTv.visibility = View.GONE
                    operateStatusTv.visibility = View.VISIBLE
                    operateStatusTv.text = "已拒绝"
                }
                40 -> {
                    refuseTv.visibility = View.GONE
                    agreeTv.visibility = View.GONE
                    operateStatusTv.visibility = View.VISIBLE
                    operateStatusTv.text = "已过期"
                }
            }
        }
    }
}
