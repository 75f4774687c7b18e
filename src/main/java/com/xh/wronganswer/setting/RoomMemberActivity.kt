/*
 * Shows the members of one room in a pull-to-refresh list and lets the user remove students or
 * open the invite screen. The room id and status come from the launching intent, and the list is
 * requested from RoomMemberViewModel. Its LiveData results update the adapter: a full list
 * replaces the rows, and a removal result deletes one row by position. isUpdateMember collects
 * every membership change seen while open, and onDestroy broadcasts the room id once if any
 * occurred.
 */
package com.xh.wronganswer.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.setting.adapter.MemberAdapter
import com.xh.wronganswer.setting.bean.RoomMemberInfo
import com.xh.wronganswer.setting.viewmodle.RoomMemberViewModel
import com.xh.wronganswermodule.R
import kotlinx.android.synthetic.main.activity_room_member_layout.*

class RoomMemberActivity : FrameActivity() {

    private val TAG = "RoomMemberActivity"
    private var memberAdapter: MemberAdapter? = null
    private var roomId: Long = 0
    // Overwritten in onCreate, where a missing extra gives 1 rather than this default.
    private var roomStatus: Int = CommonConstant.RoomStatus.UPDATE.ordinal
    // Set by a removal, an invitation event or a changed member count; read only in onDestroy.
    private var isUpdateMember: Boolean = false

    lateinit var roomMemberViewModel: RoomMemberViewModel


    override fun getLayoutResId(): Int {
        return R.layout.activity_room_member_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isUpdateMember = false

        roomMemberViewModel = getActivityViewModelProvider(this).get(RoomMemberViewModel::class.java)
        roomId = intent.getLongExtra(CommonConstant.ROOM_ID, 0)
        roomStatus = intent.getIntExtra(CommonConstant.ROOM_STATUS, 1)
        HLog.d(TAG,"获取的roomId：${roomId}, roomStatus: $roomStatus")
        initAdapter()

        // The spinner is shown before the first request and is cleared by both the success and the
        // failure observer.
        swipeMemberRl.isRefreshing = true
        roomMemberViewModel.getRoomMemberList(roomId)
        roomMemberViewModel.memberSuccess.observe(this) {
            swipeMemberRl.isRefreshing = false
            // The breaking label lets return@breaking stop the loop at the first role-3 member.
            // For example, roles [1, 2, 3, 3] mark index 1 as the split, while a role-3 member at
            // index 0 marks nothing.
            run breaking@{
                it.forEachIndexed { index, roomMemberInfo ->
                    //在第一个 role 为 3 的成员前插入一条分割线
                    if (roomMemberInfo.role == 3) {
                        if (index > 0) {
                            it[index - 1].isSplit = true
                        }
                        return@breaking
                    }
                }
            }

            // A different count from the shown list counts as a membership change for the
            // broadcast in onDestroy; the first load has no shown list to differ from.
            if (memberAdapter!!.data.isNotEmpty() && memberAdapter!!.data.size != it.size) {
                isUpdateMember = true
            }

            // The flag set above lands on the list items themselves, so the adapter receives it
            // with the data.
            memberAdapter!!.setNewInstance(it.toMutableList())
        }

        roomMemberViewModel.memberFailed.observe(this){
            swipeMemberRl.isRefreshing = false
            ToastUtils.showLongSafe(it)
        }

        // The value is the adapter position that showExitStuDialog passed to exitStu. The row is
        // dropped from the data, and notifyItemRemoved then animates only that row.
        roomMemberViewModel.exitStuSuccess.observe(this) {
            val item = memberAdapter!!.getItem(it)
            memberAdapter!!.data.remove(item)
            memberAdapter!!.notifyItemRemoved(it)
            isUpdateMember = true
        }

        roomMemberViewModel.exitStuFailed.observe(this) {
            ToastUtils.showLongSafe(it)
        }


        memberBackIv.setOnClickListener {
            finish()
        }

        // The invite button shows only while the status equals the UPDATE ordinal.
        invitationStuTv?.run {
            setVisibility(
                if (roomStatus == CommonConstant.RoomStatus.UPDATE.ordinal) View.VISIBLE else View.GONE
            )
            setOnClickListener {
                // A rapid repeat click or a missing network ends the click here with no effect.
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return@setOnClickListener
                }
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return@setOnClickListener
                }

                // This intent is the activity's own launching intent, so it is handed on with its
                // other extras still in it.
                intent.putExtra(CommonConstant.ROOM_ID, roomId)
                intentLauncher(this@RoomMemberActivity, InvitationStuActivity::class.java, intent)
            }
        }

        swipeMemberRl.isEnabled = true
        // A refresh reuses the same memberSuccess and memberFailed observers, which stop the
        // spinner.
        swipeMemberRl.setOnRefreshListener {
            roomMemberViewModel.getRoomMemberList(roomId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initAdapter() {
        if (memberAdapter == null) {
            memberAdapter = MemberAdapter(roomStatus, null)
        }
        memberRecycleView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        memberRecycleView.adapter = memberAdapter
        // Only memberExitTv is registered, so the when below sees only that view id.
        memberAdapter!!.addChildClickViewIds(R.id.memberExitTv)
        memberAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemChildClickListener
            }
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemChildClickListener
            }

            val item = memberAdapter!!.data[position]
            when (view.id) {
                R.id.memberExitTv -> {
                    showExitStuDialog(item, position)
                }
            }
        }
    }

    // The first button only closes the dialog. The second sends the row position along, so the
    // success result can remove that same row.
    private fun showExitStuDialog(stuInfo: RoomMemberInfo, position: Int){
        CommonDialogHelper.getInstance()
            .setMsgContent("确定移除该学生？")
            .setFirstButtonText("取消")
            .setSecButtonText("<font color=#3684F7>确定</font>")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                }

                override fun secButtonClick() {
                    roomMemberViewModel.exitStu(stuInfo, position, roomId)
                }

            }).show()
    }

    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        // An invitation change reloads the list and marks membership as changed even if the count
        // stays the same.
        if (action == "invitation_changed") {
            isUpdateMember = true
            roomMemberViewModel.getRoomMemberList(roomId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The update message is sent at most once, with the room id, and only if something changed
        // while this screen was open.
        if (isUpdateMember) {
            ContextMessage.sendMsg(CommonConstant.ACTION_ROOM_MEMBER_UPDATE, roomId)
        }
    }
}
