/*
 * Shows a two-column grid of the questions filed under one tag of an answer room's task, loading
 * them through the teacher or the student request helper depending on the owner's role. initView
 * reads the launch extras, sets visibility by role and history mode, wires the listeners and
 * starts the first load. After that, the adapter's data list is the shared state that the click
 * handlers, the polling callback and onMsgEvent all read and patch in place. Item taps and the
 * prepare-lesson button copy that list into ErrorDetailBean lists for the next screen. Deletes and
 * outside edits arrive as "post_question_operate" messages, which either reload the list, update
 * one row, or remove a row and close the screen once the list is empty.
 */
package com.xh.wronganswer.errordetail.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.adapter.CategoryListAdapter
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.errordetail.request.RequestCategoryHelper
import com.xh.wronganswer.errordetail.request.StuDetailRequestHelper
import com.xh.wronganswer.errordetail.request.TeaDetailRequestHelper
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.msg.MsgPolling
import com.xh.wronganswer.setting.dialog.UpdateInfoDialog
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R

class CategoryDetailsListActivity : BaseStatusActivity(), View.OnClickListener {
    private var mBtnClose: AppCompatImageView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: CategoryListAdapter? = null
    /**
     * Both ids stay 0 when the launching intent lacks the extra, and they are sent as is to every
     * request below.
     */
    private var mAnswerRoomId = 0L
    private var mTaskId = 0L
    var mTagId = 0
    var mTvCategoryName: AppCompatTextView? = null
    private var mBtnPrepareLesson: AppCompatImageView? = null
    /**
     * Evaluated once when the activity is constructed, so a role change afterwards is not
     * reflected on this screen.
     */
    private var mIsTeacher = UserRoleConfig.isOwnerTeacher()
    private var isJustPreview = false
    private var haveLive = false
    /**
     * Read from the "LiveName" extra and forwarded unchanged under the same key to
     * SelectMaterialActivity.
     */
    private var liveEndTime = 0L
    override fun getLayoutResId(): Int {
        return R.layout.activity_category_details_list
    }

    override fun initView() {
        intent?.apply {
            mAnswerRoomId = getLongExtra("answerRoomId", 0)
            mTaskId = getLongExtra("taskId", 0)
            mTagId = getIntExtra(TAG_ID, 0)
            haveLive=getBooleanExtra("haveLive",false)
            liveEndTime=getLongExtra("LiveName",0)
            // A missing extra yields -1, which matches no enum ordinal, so the screen is in
            // history mode only when the caller explicitly passed HISTORY.
            isJustPreview = getIntExtra(CommonConstant.ROOM_STATUS, -1) == CommonConstant.RoomStatus.HISTORY.ordinal
        }
        mBtnClose = findViewById(R.id.btn_close)
        StatusBarUtil.setMarginWithStatusBarView(mBtnClose)
        mTvCategoryName = findViewById(R.id.tv_category_name)
        mBtnPrepareLesson = findViewById(R.id.btn_prepare_lesson)
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            // Keeps up to 10 recycled holders for view type 0 instead of the pool's default limit.
            recycledViewPool.setMaxRecycledViews(0, 10)
        }
        // Starts with no data; the first getQuestionCategoryData success fills it.
        mAdapter = CategoryListAdapter(null)
        mRecyclerView!!.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView!!.adapter = mAdapter
        // Must run after all views and the adapter are assigned, because initListener dereferences
        // them with !! and would throw otherwise.
        initListener()
        mTvCategoryName!!.text = HomeModel.getTagName(mTagId)
        // Only a teacher outside history mode can tap the name, which opens the rename dialog in
        // onClick.
        mTvCategoryName!!.isClickable = mIsTeacher && !isJustPreview
        if (!mIsTeacher||isJustPreview) {
            mTvCategoryName!!.setCompoundDrawables(null, null, null, null)
        }
        mBtnPrepareLesson!!.visibility =
            if (isJustPreview || !mIsTeacher) View.GONE else View.VISIBLE
        getQuestionCategoryData()

    }

    private fun getQuestionCategoryData() {
        // Both the success and the failure callbacks clear the spinner, so it never stays on after
        // a finished request.
        mSwipeRefreshLayout?.isRefreshing = true
        if (mIsTeacher) {
            TeaDetailRequestHelper.getQuestionCategoryData(
                mAnswerRoomId,
                mTaskId,
                mTagId,
                {
                    // setList replaces the whole list rather than appending, so a pull-to-refresh
                    // does not duplicate rows.
                    mAdapter?.setList(it)
                    mSwipeRefreshLayout?.isRefreshing = false
                },
                { mSwipeRefreshLayout?.isRefreshing = false })
        } else {
            StuDetailRequestHelper.getQuestionCategoryData(
                mAnswerRoomId,
                mTaskId,
                mTagId,
                {
                    mAdapter?.setList(it)
                    mSwipeRefreshLayout?.isRefreshing = false
                    // Each id is prefixed with a comma and the leading one is dropped. For
                    // example, ids 5 and 9 give ",5,9" and then "5,9", while an empty result skips
                    // the substring and passes "".
                    val stringBuilder = StringBuilder()
                    it.forEach {
                        stringBuilder.append(",")
                        stringBuilder.append(it.id)
                    }
                    MsgPolling.setTopicIds(if (stringBuilder.isEmpty()) "" else stringBuilder.substring(1))

                },
                { mSwipeRefreshLayout?.isRefreshing = false })
        }
    }

    private fun initListener() {
        mBtnClose!!.setOnClickListener(this)
        mTvCategoryName!!.setOnClickListener(this)
        mBtnPrepareLesson!!.setOnClickListener(this)
        // Without registering the child id, the child click listener below is never called for the
        // delete area.
        mAdapter!!.addChildClickViewIds(R.id.cl_delete_question)
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.cl_delete_question) {
                // The id is read at tap time, so the deletion targets that topic even if rows
                // shift before the request returns.
                val topicId = mAdapter!!.getItem(position).id
                // The row is not removed here; on success a removal message is sent, and
                // onMsgEvent handles it like any other removal.
                StuDetailRequestHelper.deleteQuestion(
                    mAnswerRoomId,
                    mTaskId,
                    topicId,
                    { sendQuestionOperateMsg(topicId) }, ToastMessageCallback)
            }
        }
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemClickListener
            }
            Intent(this, ErrorDetailActivity::class.java).apply {
                putExtra(
                    "question_state",
                    if (mIsTeacher) ErrorDetailActivity.CATEGORIZED_TEA_WATCH else ErrorDetailActivity.CATEGORIZED_STU_WATCH
                )
                // Without this extra, the detail screen does not receive history mode.
                if (isJustPreview) {
                    putExtra(CommonConstant.ROOM_STATUS, CommonConstant.RoomStatus.HISTORY.ordinal)
                }
                // The position indexes the list built just below, which copies the adapter data in
                // the same order, so it points at the tapped question.
                putExtra("curr_position", position)
                val list =
                    ArrayList<ErrorDetailBean>().apply {
                        mAdapter!!.data.forEach {
                            add(
                                ErrorDetailBean(
                                    it.qaRoomId,
                                    it.taskId,
                                    it.id,
                                    it.userId,
                                    it.userName,
                                    it.topicUrl
                                )
                            )
                        }
                    }
                putParcelableArrayListExtra(
                    "error_detail_bean_list",
                    list
                )
                startActivity(this)
            }
        }
        mSwipeRefreshLayout!!.setOnRefreshListener {
            getQuestionCategoryData()
        }
        //监听提醒答疑消息
        if (UserRoleConfig.isStu()) {
            MsgPolling.setOnNewMsg {
                it.details?.forEach { infoDetail ->
                    var itemPosition = -1
                    // The counter is bumped for every element that find inspects, so it ends at
                    // the matched row's index. For example, a match on the third row goes -1, 0,
                    // 1, 2. With no match the bean is null and the counter is ignored.
                    val questionBean = mAdapter?.data?.find {
                        itemPosition++
                        it.id == infoDetail.id
                    }
                    if (questionBean != null) {
                        questionBean.unreadMessageRes = infoDetail.unreadList
                        questionBean.teacherPaintUrl = "1"//配置为1，用以标记这条数据有更新
                        mAdapter?.setData(itemPosition, questionBean)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Uses the middle quick-click guard, which is separate from the one used for grid item
        // taps.
        if (QuickClickCheckHelper.getInstance().interceptMiddleQuickClickEvent()) {
            return
        }
        when (v?.id) {
            R.id.btn_close -> finish()
            R.id.tv_category_name -> {
                val dialog = UpdateInfoDialog(
                    6,
                    mTvCategoryName!!.text.toString(),
                    0
                )
                dialog.show(supportFragmentManager, "UpdateRoomInfoDialog")
                // The callback is assigned after show and runs only on save. The label, the
                // HomeModel tag cache and the "change_category_name" broadcast are all updated
                // only after the rename request succeeds, so a failed request leaves the old name
                // in place.
                dialog.onSaveInfo = { info ->
                    RequestCategoryHelper.postModifyCategoryName(
                        mTaskId,
                        mTagId,
                        RequestCategoryHelper.ModifyCategoryNameReqBean(info.content)
                    ) {
                        mTvCategoryName?.text = info.content
                        dialog.close()
                        HomeModel.modifyTagName(mTagId, info.content)
                        ContextMessage.sendMsg("change_category_name", mTagId)
                    }
                }
            }
            R.id.btn_prepare_lesson -> {
                // Sends the room, the task and every currently listed question with
                // isPrepareLesson set, so the next screen starts from this category's contents.
                Intent(this, SelectMaterialActivity::class.java).run {
                    putExtra("haveLive",haveLive)
                    putExtra("LiveName",liveEndTime)
                    putExtra("answerRoomId", mAnswerRoomId)
                    putExtra("taskId", mTaskId)
                    putExtra("isPrepareLesson", true)
                    putParcelableArrayListExtra("error_detail_bean_list",
                        ArrayList<ErrorDetailBean>().apply {
                            mAdapter!!.data.forEach { bean ->
                                add(
                                    ErrorDetailBean(
                                        bean.qaRoomId,
                                        bean.taskId,
                                        bean.id,
                                        bean.userId,
                                        bean.userName,
                                        bean.topicUrl
                                    )
                                )
                            }
                        })
                    startActivity(this)
                }
            }
        }
    }

    override fun onMsgEvent(action: String?, `object`: Any?) {
        super.onMsgEvent(action, `object`)
        when (action) {
            "post_question_operate" -> {
                // The payload must be a QuestionOperateBean; any other object for this action
                // makes the cast throw.
                val bean = `object` as QuestionOperateBean
                when (bean.operateTag) {
                    // Tag 0 reloads the whole category from the server instead of patching a
                    // single row.
                    0 -> getQuestionCategoryData()
                    // Tags 1 to 8 act only on the first row whose id equals topicId; other tag
                    // values and ids with no matching row are ignored.
                    1, 2, 3, 4, 5, 6, 7, 8 -> mAdapter?.data?.forEachIndexed { index, it ->
                        if (it.id == bean.topicId) {
                            when (bean.operateTag) {
                                1 -> {
                                    // Any non-empty value marks the row as having a teacher note,
                                    // and clearing it to "" removes the mark.
                                    it.teacherPaintUrl = if (bean.isSelect == true) "有笔记" else ""
                                    mAdapter?.notifyItemChanged(index)
                                }
                                2 -> {
                                    it.isMicroCourse = if (bean.isSelect == true) 1 else 0
                                    mAdapter?.notifyItemChanged(index)
                                }
                                3 -> {
                                    it.isQuestion = if (bean.isSelect == true) 1 else 0
                                    mAdapter?.notifyItemChanged(index)
                                }
                                4, 5, 6 -> {
                                    // Closing the screen when the last question is removed avoids
                                    // leaving an empty category grid open.
                                    mAdapter?.removeAt(index)
                                    if (mAdapter?.data?.isEmpty() == true) {
                                        finish()
                                    }
                                }
                                7 -> mAdapter?.let { adapter ->
                                    adapter.getItem(index)?.unreadMessageRes?.removeAll { it.type == 6 }
                                    mAdapter?.notifyItemChanged(index)
                                }

                                8 -> mAdapter?.let { adapter ->
                                    adapter.getItem(index)?.unreadMessageRes?.removeAll { it.type == 7 }
                                    mAdapter?.notifyItemChanged(index)
                                }
                            }
                            // Leaves onMsgEvent right after the row is handled, so the loop never
                            // continues over a list that tags 4 to 6 have just shortened.
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * The operateTag is always 6, so onMsgEvent treats it as a removal. The id is the one taken when
     * the delete was tapped, so other removals meanwhile do not change which item goes.
     */
    private fun sendQuestionOperateMsg(topicId: Long, isSelect: Boolean? = null) {
        ContextMessage.sendMsg(
            "post_question_operate",
            QuestionOperateBean(
                topicId = topicId,
                isSelect = isSelect,
                operateTag = 6
            )
        )
    }

    companion object {
        /**
         * The intent extra key under which callers pass the tag id read in initView.
         */
        const val TAG_ID = "tag_id"
    }
}
