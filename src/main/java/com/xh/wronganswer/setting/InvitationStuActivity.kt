/*
 * Lets the user search students by name for the room given in the launching intent, page through
 * the results and invite individual students. Searches start from the keyboard search action,
 * pull-to-refresh or scrolling to the bottom, and all go through searchStu to the view model. The
 * activity observes the view model's LiveData to fill or extend the list and to mark invited rows.
 * currPage is shared by every trigger and observer: triggers move it before a request, and a
 * result or failure corrects it afterwards. If any invite succeeded, a message carrying roomId is
 * sent when the screen is destroyed.
 */
package com.xh.wronganswer.setting

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.widget.ClearEditText
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.setting.adapter.InvitationStuAdapter
import com.xh.wronganswer.setting.bean.MessageInfo
import com.xh.wronganswer.setting.viewmodle.InvitationStuViewModel
import com.xh.wronganswermodule.R

class InvitationStuActivity : FrameActivity() {

    private val TAG = InvitationStuActivity::class.java.simpleName
    // 添加的学生是否有变化
    private var invitationChanged = false
    // 学生列表适配器
    private var invitationStuAdapter: InvitationStuAdapter? = null

    /**
     * Defaults to 0 when the intent has no ROOM_ID extra, and is sent with every search and
     * invite.
     */
    private var roomId: Long = 0L

    // 当前页码，从0开始
    private var currPage = 0

    lateinit var invitationStuViewModel: InvitationStuViewModel

    override fun getLayoutResId(): Int {
        return R.layout.activity_invitation_stu_layout
    }

    override fun initView() {
        super.initView()

        // 添加的学生是否变化
        invitationChanged = false
        invitationStuViewModel = getActivityViewModelProvider(this)[InvitationStuViewModel::class.java]
        roomId = intent.getLongExtra(CommonConstant.ROOM_ID, 0L)
        HLog.d(TAG, "获取的roomId：$roomId")

        findViewById<ImageView>(R.id.invitationBackIv).setOnClickListener { finish() }
        // 绑定输入框事件，回车键搜索学生
        findViewById<ClearEditText>(R.id.etStuName).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new search always restarts from the first page so that the result replaces
                    // the list instead of being appended.
                    currPage = 0
                    searchStu()
                    return true
                }
                return false
            }

        })

        // 设置下拉刷新监听
        findViewById<SwipeRefreshLayout>(R.id.swipeInvitationRl).setOnRefreshListener {
            currPage = 0
            searchStu()
        }

        initAdapter()

        // 学生邀请成功
        invitationStuViewModel.inviteStuSuccess.observe(this, Observer {
            // 刷新列表
            invitationStuAdapter!!.data[it]
                    .apply {
                        val messageBean = messageDto
                        if (messageBean == null) {
                            // A row with no message yet gets a new MessageInfo built from 10, the
                            // logged-in user's id and this row's userId; mUserId!! throws if no
                            // user id is set.
                            this.messageDto = MessageInfo(10, UserBasicsBean.mUserId!!.toLong(), userId, 0)
                        } else {
                            messageBean.status = 10
                        }
                    }
            invitationChanged = true
            invitationStuAdapter!!.notifyItemChanged(it)
        })

        // 邀请失败
        invitationStuViewModel.inviteFailed.observe(this, Observer {
            HLog.d(TAG, "邀请失败msg：$it")
            ToastUtils.showLongSafe("失败：$it")
        })

        // 学生搜索后监听
        invitationStuViewModel.searchStuSuccess.observe(this, Observer {
            findViewById<SwipeRefreshLayout>(R.id.swipeInvitationRl).isRefreshing = false

            // 获取当前页码
            currPage = it.currPage

            // 设置列表数据
            if (currPage == 0) {
                // The empty view is set only when the first page comes back empty; an empty later
                // page just appends nothing.
                if (it.list.isNullOrEmpty()) invitationStuAdapter!!.setEmptyView(R.layout.wrong_answer_layout_empty_view)
                invitationStuAdapter!!.setNewInstance(it.list.toMutableList())
            } else {
                invitationStuAdapter!!.addData(it.list)
            }
        })

        // 搜索学生失败
        invitationStuViewModel.searchStuFailed.observe(this, Observer {
            findViewById<SwipeRefreshLayout>(R.id.swipeInvitationRl).isRefreshing = false
            // Undoes the increment made by the scroll trigger, so the next attempt asks for the
            // same page again; it never drops below 0.
            if (currPage > 0) currPage--

            HLog.d(TAG, "搜索失败msg：$it")
            ToastUtils.showLongSafe(it)
        })

    }

    /**
     * 搜索学生
     */
    private fun searchStu() {
        val stuName = findViewById<ClearEditText>(R.id.etStuName).text.trim().toString()
        // Blank or whitespace-only input sends no request, stops the refresh spinner and rolls
        // back any page increment, just as a failed search does.
        if (stuName.isEmpty()) {
            ToastUtils.showLongSafe("请输入搜索内容")
            findViewById<SwipeRefreshLayout>(R.id.swipeInvitationRl).isRefreshing = false
            if (currPage > 0) currPage--
            return
        }
        HLog.d(TAG, "搜索学生：$stuName ，page：$currPage, roomId: $roomId")
        invitationStuViewModel.searchStuInfo(stuName, roomId, currPage)
    }

    // 关闭页面时，列表数据有变化发出通知
    override fun onDestroy() {
        super.onDestroy()
        if (invitationChanged) {
            ContextMessage.sendMsg("invitation_changed", roomId)
        }
    }

    private fun initAdapter() {
        // The adapter is created once and starts with no data until the first search result
        // arrives.
        if (invitationStuAdapter == null) {
            invitationStuAdapter = InvitationStuAdapter(null)
        }
        findViewById<RecyclerView>(R.id.invitationRecycleView).layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }
        findViewById<RecyclerView>(R.id.invitationRecycleView).adapter = invitationStuAdapter

        invitationStuAdapter!!.addChildClickViewIds(R.id.stuInvitationTv)

        invitationStuAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemChildClickListener
            }
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemChildClickListener
            }
            val stu = invitationStuAdapter!!.data[position]
            when (view.id) {
                R.id.stuInvitationTv -> {
                    // The row position is passed along with the student so the success observer
                    // can update that row in place.
                    invitationStuViewModel.inviteStu(stu, position, roomId)
                }
            }
        }

        // 监听列表滚动
        findViewById<RecyclerView>(R.id.invitationRecycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动到底部，且可继续下滑时，继续搜索学生
                    if (isSlideToBottom(findViewById<RecyclerView>(R.id.invitationRecycleView)) &&
                            findViewById<RecyclerView>(R.id.invitationRecycleView).canScrollVertically(-1)) {
                        // The page is advanced before the request; the failure path and the
                        // empty-input path step it back.
                        currPage += 1
                        HLog.d(TAG, "搜索更多学生：page：$currPage, roomId: $roomId")
                        searchStu()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

    }

    /**
     * 判断是否滑动到底部
     *
     * @param recyclerView
     * @return
     */
    fun isSlideToBottom(recyclerView: RecyclerView?): Boolean {
        if (recyclerView == null) return false
        // The bottom is reached when visible height plus scroll offset covers the whole content
        // height, e.g. extent 800 + offset 1200 >= range 2000 gives true, while offset 1100 gives
        // false.
        return if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            true
        } else false
    }

}
