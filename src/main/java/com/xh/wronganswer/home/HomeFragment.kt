/*
 * Shows the user's rooms in a paged, pull-to-refresh list, with actions for filtering, creating a
 * room, history and join messages. initView wires the views, obtains HomeViewModel and starts the
 * first load. getRooms fetches one page from HomeModel, either replaces or extends the adapter,
 * and records the last loaded page in page. The view model's stateChange updates the message
 * badge, removes a deleted room or reloads from page 0. The filter lives in subjectInfo, which is
 * shared with the lazily built SelectSubjectFragment and sent with every load.
 */
package com.xh.wronganswer.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameFragment
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.history.HistoryListActivity
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.home.model.SubjectInfo
import com.xh.wronganswer.msg.MsgListActivity
import com.xh.wronganswer.setting.RoomSettingActivity
import com.xh.wronganswer.utils.openActivity
import com.xh.wronganswermodule.R

/**
 * 首页：当前用户的答疑室列表（教师：自己的答疑室；学生：加入的答疑室）
 */
class HomeFragment : FrameFragment() {

    private lateinit var vm: HomeViewModel
    private lateinit var refreshLayout: SwipeRefreshLayout
    private val roomAdapter = RoomAdapter()
    private var version: String? = null

    /**
     * Pages start at 0; each page holds up to PAGE_SIZE rooms.
     */
    private var page = 0

    /**
     * The filter chosen in SelectSubjectFragment; empty lists mean no filter.
     */
    private var subjectInfo = SubjectInfo()

    /**
     * One instance, so the next opening starts from the last confirmed choice.
     */
    private val selectSubjectFragment by lazy {
        // Passes the same subjectInfo instance that onConfirm later clears and refills in place,
        // rather than a new object.
        SelectSubjectFragment(false).apply {
            setSelectInfo(subjectInfo)
            // Copies the confirmed lists into subjectInfo in place, then reloads from page 0 so
            // paging restarts under the new filter.
            onConfirm = {
                subjectInfo.clear()
                subjectInfo.subjectList.addAll(it.subjectList)
                subjectInfo.stageList.addAll(it.stageList)
                subjectInfo.gradeList.addAll(it.gradeList)
                subjectInfo.bookList.addAll(it.bookList)
                getRooms(0)
            }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_home

    override fun getBundleData() {
        version = arguments?.getString("version")
    }

    override fun initView() {
        mRootView.findViewById<TextView>(R.id.tvVersion).text = "V$version"
        mRootView.findViewById<TextView>(R.id.tvUserName).text = UserBasicsBean.userName ?: ""
        mRootView.findViewById<TextView>(R.id.tvFilter).apply {
            // Students have no subject list to filter by.
            visibility = if (UserRoleConfig.isOwnerTeacher()) View.VISIBLE else View.GONE
            setOnClickListener {
                selectSubjectFragment.show(childFragmentManager, "SelectSubjectFragment")
            }
        }
        mRootView.findViewById<TextView>(R.id.tvCreateRoom).apply {
            visibility = if (UserRoleConfig.isOwnerTeacher()) View.VISIBLE else View.GONE
            setOnClickListener {
                // The status travels as an enum ordinal, so the receiving screen must decode it
                // with the same RoomStatus order.
                startActivity(Intent(context, RoomSettingActivity::class.java)
                    .putExtra(CommonConstant.ROOM_STATUS, CommonConstant.RoomStatus.CREATE.ordinal))
            }
        }
        mRootView.findViewById<TextView>(R.id.tvHistory).setOnClickListener {
            startActivity(Intent(context, HistoryListActivity::class.java))
        }
        // Room id 0: the join messages of every room.
        mRootView.findViewById<TextView>(R.id.tvMsg).setOnClickListener {
            startActivityForResult(Intent(context, MsgListActivity::class.java), REQUEST_MSG)
        }
        refreshLayout = mRootView.findViewById(R.id.refreshLayout)
        // A pull reloads page 0 and the message count together.
        refreshLayout.setOnRefreshListener {
            getRooms(0)
            vm.getMsg()
        }
        mRootView.findViewById<RecyclerView>(R.id.rvRooms).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = roomAdapter
        }
        // Requests the page after the last one that loaded successfully.
        roomAdapter.loadMoreModule.setOnLoadMoreListener {
            getRooms(page + 1)
        }
        // The clicked room travels as a Parcelable. The role picks student or teacher viewing mode
        // here, never an editing mode.
        roomAdapter.setOnItemClickListener { _, _, position ->
            requireActivity().openActivity(RoomActivity::class.java, Bundle().apply {
                putParcelable("info", roomAdapter.data[position])
                val status = if (UserRoleConfig.isStu()) CommonConstant.RoomStatus.STU_VIEW else CommonConstant.RoomStatus.TEA_VIEW
                putInt(CommonConstant.ROOM_STATUS, status.ordinal)
            })
        }

        // The refresh listener above uses vm, which is fine because a pull can only happen after
        // this line has initialised it.
        vm = getFragmentViewModelProvider(this).get(HomeViewModel::class.java)
        // One state object can carry several changes, and each flag is checked on its own, so a
        // deletion and a reload can both run for the same update.
        vm.stateChange.observe(this) {
            mRootView.findViewById<TextView>(R.id.tvMsgNum).apply {
                text = it.msgNum.toString()
                visibility = if (it.msgNum > 0) View.VISIBLE else View.GONE
            }
            if (it.deleteRoom) {
                // The room is removed by id; nothing is removed when the room is not among the
                // loaded pages.
                roomAdapter.data.indexOfFirst { room -> room.qaRoomId == it.roomId }.takeIf { index -> index >= 0 }
                    ?.let { index -> roomAdapter.removeAt(index) }
                showEmpty()
            }
            if (it.updateRooms || it.refreshRoomInfo) {
                getRooms(0)
            }
        }
        // Setting isRefreshing in code does not fire the refresh listener, so the spinner is
        // switched on by hand and the listener's work is called directly.
        vm.getMsg()
        refreshLayout.isRefreshing = true
        getRooms(0)
    }

    /**
     * Back from the join messages: the count of those awaiting the user may have changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any result code, so the badge also updates when the messages screen was left
        // with back.
        if (requestCode == REQUEST_MSG) vm.getMsg()
    }

    /**
     * Page 0 replaces the list; later pages are appended.
     */
    private fun getRooms(page: Int) {
        // Every request carries the current subjectInfo filter.
        HomeModel.getRooms(page, subjectInfo, { res ->
            refreshLayout.isRefreshing = false
            // Null data counts as an empty page.
            val rooms = (res as ResRooms).data ?: listOf()
            // page advances only on success, so a failed load-more asks for the same page number
            // again next time.
            this.page = page
            if (page == 0) roomAdapter.setList(rooms) else roomAdapter.addData(rooms)
            // A short page ends paging. With PAGE_SIZE 20, receiving 13 rooms ends loading, while
            // receiving exactly 20 allows one more request even if it comes back empty.
            if (rooms.size < PAGE_SIZE) {
                roomAdapter.loadMoreModule.loadMoreEnd()
            } else {
                roomAdapter.loadMoreModule.loadMoreComplete()
            }
            showEmpty()
        }, {
            refreshLayout.isRefreshing = false
            // The old list stays when page 0 fails; only the load-more footer shows its failed
            // state.
            roomAdapter.loadMoreModule.loadMoreFail()
        })
    }

    /**
     * Called after every data change, so the empty hint follows the adapter's contents rather than
     * the last response.
     */
    private fun showEmpty() {
        mRootView.findViewById<TextView>(R.id.tvEmpty).visibility =
            if (roomAdapter.data.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * LoadMoreModule gives the adapter the loadMoreModule footer that getRooms drives.
     */
    class RoomAdapter : BaseQuickAdapter<ResRooms.Data, BaseViewHolder>(R.layout.item_home_room), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: ResRooms.Data) {
            holder.setText(R.id.tvRoomName, item.name ?: "")
            // A missing term or subject name leaves its part blank, for example "#/" when both are
            // null.
            holder.setText(R.id.tvRoomSubject, "#${item.termName ?: ""}/${item.subjectName ?: ""}")
            holder.setText(R.id.tvRoomDesc, item.description ?: "")
            // Students in the room over its capacity, and the number of teachers.
            holder.setText(R.id.tvRoomNum, "学生 ${item.existingCapacity}/${item.stuCapacity}  教师 ${item.teacherNum}")
        }
    }

    companion object {
        /**
         * getRooms compares each page's size with this to decide whether more rooms exist.
         */
        const val PAGE_SIZE = 20
        private const val REQUEST_MSG = 1
    }
}
