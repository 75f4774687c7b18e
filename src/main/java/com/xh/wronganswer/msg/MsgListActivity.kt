/*
 * Shows the messages of one room in a pull-to-refresh list, loads further pages when the list is
 * scrolled to the bottom, and lets the user agree to or refuse an entry. onCreate reads the room
 * id, builds the adapter, requests page 0 and then observes the view model. A result for page 0
 * replaces the list; any other page is appended, and currPage steps back when a later page is
 * empty or fails. Agree and refuse taps pass the row and its position to the view model, and the
 * result observers update that row's status and redraw it. If any agree succeeded, onDestroy sends
 * an update carrying the room id.
 */
package com.xh.wronganswer.msg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.msg.adapter.MsgListAdapter
import com.xh.wronganswermodule.R

/**
 * @Description: 消息列表
 */
class MsgListActivity : FrameActivity() {
    /**
     * Created in initAdapter, which onCreate runs before any observer is attached, so the !! uses
     * later on find it set.
     */
    private var msgListAdapter: MsgListAdapter? = null
    /**
     * Zero-based page index. It is raised before each load-more request and lowered again when
     * that page is empty or fails, so the next bottom scroll asks for the same page.
     */
    private var currPage = 0
    private var roomId: Long = 0
    /**
     * Set only by the agreeSuccess observer and read in onDestroy.
     */
    private var isHaveAgreeMsg = false

    lateinit var msgListViewModel: MsgListViewModel
    override fun getLayoutResId(): Int {
        return R.layout.activity_msg_list_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        msgListViewModel = getActivityViewModelProvider(this).get(MsgListViewModel::class.java)
        // Falls back to 0 when the intent has no room id extra.
        roomId = intent.getLongExtra(CommonConstant.ROOM_ID, 0)

        findViewById<ImageView>(R.id.backIv).setOnClickListener { finish() }
        initAdapter()

        isHaveAgreeMsg = false
        findViewById<SwipeRefreshLayout>(R.id.swipeRl).isRefreshing = true
        msgListViewModel.getMsgList(roomId, currPage)

        msgListViewModel.msgListSuccess.observe(this, Observer {
            findViewById<SwipeRefreshLayout>(R.id.swipeRl).isRefreshing = false
            if (currPage == 0) {
                if (it == null || it.isEmpty()) {
                    findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
                    // An empty first page also clears rows shown earlier, so a refresh that
                    // returns nothing leaves only the empty view.
                    msgListAdapter!!.setList(null)
                    return@Observer
                }

                findViewById<LinearLayout>(R.id.llEmpty).visibility = View.GONE
                // 在未读消息之后的第一条已读消息处标记分隔
                run loop@{
                    it.forEachIndexed { index, msg ->
                        if (index == 0 && !msg.isUnread) {
                            return@loop
                        }
                        if (index > 0 && !msg.isUnread) {
                            it[index].isSplit = true
                            return@loop
                        }
                    }
                }
                msgListAdapter!!.setNewInstance(it)

            } else {
                if (it == null || it.isEmpty()) {
                    if (currPage > 0) {
                        // An empty later page means there is no more data, and the page number
                        // goes back one.
                        currPage--
                    }
                    return@Observer
                }
                // Each new message is checked against the last row already shown, which stays the
                // same until addData. If that row is unread, the first read message in the page is
                // marked: shown rows ending unread and new flags [true, false] mark index 1. If
                // that row is read, nothing is marked.
                run loop@{
                    it.forEachIndexed { index, msg ->
                        val lastMsg = msgListAdapter!!.data.last()
                        if (lastMsg.isUnread && !msg.isUnread) {
                            it[index].isSplit = true
                            return@loop
                        }
                    }
                }
                msgListAdapter!!.addData(it)
            }

        })
        msgListViewModel.msgListFailed.observe(this, Observer {
            if (currPage > 0) {
                currPage--
            }
            findViewById<SwipeRefreshLayout>(R.id.swipeRl).isRefreshing = false
            // The empty view only when no message is listed.
            if (msgListAdapter!!.data.isEmpty()) findViewById<LinearLayout>(R.id.llEmpty).visibility = View.VISIBLE
            ToastUtils.showLongSafe(it)
        })

        msgListViewModel.handleFailed.observe(this, Observer {
            ToastUtils.showLongSafe(it.msg)
            // Code 1006 also sets that row's status to 40 and redraws it; any other code only
            // shows the toast.
            if (it.code == 1006) {
                msgListAdapter!!.getItem(it.position).status = 40
                msgListAdapter!!.notifyItemChanged(it.position)
            }
        })

        msgListViewModel.agreeSuccess.observe(this, Observer {
            isHaveAgreeMsg = true
            msgListAdapter!!.getItem(it).status = 20
            msgListAdapter!!.notifyItemChanged(it)
        })

        msgListViewModel.refuseSuccess.observe(this, Observer {
            msgListAdapter!!.getItem(it).status = 30
            msgListAdapter!!.notifyItemChanged(it)
        })

        // Pull-to-refresh goes back to page 0, so the success observer replaces the list.
        findViewById<SwipeRefreshLayout>(R.id.swipeRl).setOnRefreshListener {
            currPage = 0
            msgListViewModel.getMsgList(roomId, currPage)
        }

    }

    private fun initAdapter() {
        if (msgListAdapter == null) {
            msgListAdapter = MsgListAdapter(null)
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val recycleView = findViewById<RecyclerView>(R.id.msgRecycleView)
        recycleView.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.msgRecycleView).adapter = msgListAdapter
        // list 按钮
        msgListAdapter!!.addChildClickViewIds(
            R.id.agreeTv,
            R.id.refuseTv
        )

        // A tap that comes too soon after the previous one is dropped, and so is one made while
        // the network check fails. The result observers use the position passed here to find the
        // row again.
        msgListAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemChildClickListener
            }
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemChildClickListener
            }
            val item = msgListAdapter!!.data[position]

            when (view.id) {
                R.id.agreeTv ->  {
                    msgListViewModel.agreeApply(item, position)
                }

                R.id.refuseTv ->  {
                    msgListViewModel.refuseApply(item, position)
                }
            }
        }

        // 上拉加载更多
        findViewById<RecyclerView>(R.id.msgRecycleView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // More is loaded only when scrolling has stopped at the bottom and the list can
                // still scroll up. A list short enough to fit on screen therefore never asks for a
                // second page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isSlideToBottom(findViewById(R.id.msgRecycleView))) {
                        if (findViewById<RecyclerView>(R.id.msgRecycleView)
                                .canScrollVertically(-1)
                        ) {
                            currPage ++
                            HLog.d(  "MsgListActivity","分页获取更多：page：${currPage}, roomId: $roomId")
                            msgListViewModel.getMsgList(roomId, currPage)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sent only when at least one agree succeeded while this screen was open.
        if (isHaveAgreeMsg) {
            ContextMessage.sendMsg(CommonConstant.MSG_LIST_AGREE_UPDATE, roomId)
        }
    }

    /**
     * The bottom is reached when the visible extent plus the scrolled offset covers the whole
     * range: extent 800 plus offset 1200 is at least a range of 2000. A null view returns false.
     */
    fun isSlideToBottom(recyclerView: RecyclerView?): Boolean {
        if (recyclerView == null) return false
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()

    }
}
