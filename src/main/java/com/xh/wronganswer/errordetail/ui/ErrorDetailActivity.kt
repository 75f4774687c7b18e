/*
 * Shows wrong-answer question details as a horizontally paged screen, one ErrorDetailFragment per
 * ErrorDetailBean passed in the launch Intent. initView reads the entry state, start position and
 * bean list from the extras and closes the screen when a required one is missing. It then builds
 * one fragment per bean, sets the adapter and jumps to the start page. It also requests the
 * category list for the first bean's task; in the teacher-categorizing entry it hands that list to
 * the fragment on screen. onMsgEvent removes a question from the bean list and the adapter at the
 * same index, and closes the screen once none are left.
 */
package com.xh.wronganswer.errordetail.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.adapter.ErrorDetailAdapter
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.errordetail.request.RequestCategoryHelper
import com.xh.wronganswer.errordetail.viewmodel.ReturnMessageBean
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R

/**
 * Description: 错题详情 Activity
 */
class ErrorDetailActivity : BaseStatusActivity() {

    /**
     * Intent extra keys and QUESTION_STATE values. Launchers must pass QUESTION_STATE and a
     * non-empty ERROR_DETAIL_BEAN_LIST. They must also pass CURR_POSITION, except in the
     * UNCATEGORIZED_TEA_CATEGORY state.
     */
    companion object {
        const val TAG = "ErrorDetailActivity"

        /**
         * 错题详情列表
         */
        const val ERROR_DETAIL_BEAN_LIST = "error_detail_bean_list"

        /**
         * 当前选中 item 的位置
         */
        const val CURR_POSITION = "curr_position"

        /**
         * 答题间 id
         */
        const val ANSWER_ROOM_ID = "answerRoomId"

        /**
         * 任务 id
         */
        const val TASK_ID = "taskId"

        /**
         * 题目 id
         */
        const val TOPIC_ID = "topicId"

        const val QUESTION_STATE = "question_state"

        const val LIVE_NAME = "LiveName"

        /**
         * 是否有直播
         */
        const val HAVE_LIVE = "haveLive"

        /**
         * 未归类：老师观察界面入口
         */
        const val UNCATEGORIZED_TEA_WATCH = 0

        /**
         * 未归类：老师分类入口
         */
        const val UNCATEGORIZED_TEA_CATEGORY = 1

        /**
         * 未归类：学生观察入口
         */
        const val UNCATEGORIZED_STU_WATCH = 2

        /**
         * 归类后：老师观察界面入口
         */
        const val CATEGORIZED_TEA_WATCH = 3

        /**
         * 归类后：学生观察界面入口
         */
        const val CATEGORIZED_STU_WATCH = 4

        /**
         * 不分类，图片预览详情
         */
        const val JUST_PREVIEW = 5

        /**
         * 打回功能，打回学生观察界面
         */
        const val BY_RETURN_STU_WATCH = 6
    }

    /**
     * Set in initView; every later !! access assumes initView has already run.
     */
    var mViewPager: ViewPager2? = null

    private var mErrorDetailAdapter: ErrorDetailAdapter? = null

    /**
     * 答题间错题 id 列表
     */
    internal var mErrorDetailBeanList: ArrayList<ErrorDetailBean>? = null

    /**
     * 题目分类集合
     */
    internal var mCategoryBeanList: List<RequestCategoryHelper.CategoryBean>? = null

    /**
     * 打回信息集合
     */
    var mReturnMessageBeanList: List<ReturnMessageBean>? = null

    /**
     * 状态标识，取值见伴生对象中的入口常量
     */
    private var mQuestionState = -1

    /**
     * ViewPager2 初始选中项，取启动时传入的值
     */
    private var mCurrPosition = 0

    /**
     * The layout must contain view_pager and btn_close, because initView looks both up by id.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_error_detail
    }

    override fun initView() {
        intent?.let { intent ->
            mQuestionState = intent.getIntExtra(QUESTION_STATE, -1)

            /*
             如果是历史互动，则只能为只能预览分类的状态
             */
            val roomStatus = intent.getIntExtra(CommonConstant.ROOM_STATUS, -1)
            // A history room overrides any passed state, so it opens in JUST_PREVIEW even when
            // QUESTION_STATE was not given.
            if (roomStatus == CommonConstant.RoomStatus.HISTORY.ordinal) {
                mQuestionState = JUST_PREVIEW
            }

            if (mQuestionState == -1) {
                showToast("QUESTION_STATE 参数必须要传！")
                // Without it there is nothing to show, so the screen closes.
                finish()
                return
            }
            mCurrPosition = intent.getIntExtra(CURR_POSITION, -1)
            // In the UNCATEGORIZED_TEA_CATEGORY state a missing position is accepted. It stays -1
            // and is passed to setCurrentItem below.
            if (mQuestionState != UNCATEGORIZED_TEA_CATEGORY && mCurrPosition == -1) {
                showToast("CURR_POSITION 参数必须要传！")
                finish()
                return
            }
            mErrorDetailBeanList = intent.getParcelableArrayListExtra(ERROR_DETAIL_BEAN_LIST)
            // The category request below needs the first question's task.
            if (mErrorDetailBeanList.isNullOrEmpty()) {
                finish()
                return
            }

            // This key is a literal, not one of the companion constants. The list stays null when
            // the extra is absent.
            mReturnMessageBeanList = intent.getParcelableArrayListExtra("return_message_bean_list")
        }

        mViewPager = findViewById(R.id.view_pager)
        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }

        StatusBarUtil.setMarginWithStatusBarView(mViewPager)

        // Fragment i is built from bean i, so both lists share indices; onMsgEvent removes from
        // both at one index to keep them aligned.
        val fragmentList = initFragmentList()
        mErrorDetailAdapter = ErrorDetailAdapter(fragmentList, supportFragmentManager, this.lifecycle)
        mViewPager!!.adapter = mErrorDetailAdapter
        // 设置初始化时显示的位置
        mViewPager!!.setCurrentItem(mCurrPosition, false)

        // 拉取题目类型集合
        RequestCategoryHelper.getCategoryListData(mErrorDetailBeanList!![0].taskId) { categoryBeanList: List<RequestCategoryHelper.CategoryBean> ->
            mCategoryBeanList = categoryBeanList
            // The categories are stored in every state, but only the categorizing entry pushes
            // them to a fragment. Only the page shown when the response arrives gets them: if the
            // user is on page 2 by then, only fragment 2 calls initCategoryRecyclerView.
            if (mQuestionState != UNCATEGORIZED_TEA_CATEGORY) return@getCategoryListData
            val currFragment = mErrorDetailAdapter?.fragmentList?.get(mViewPager!!.currentItem)
            currFragment?.initCategoryRecyclerView(mCategoryBeanList!!)
        }
        // Reaches ViewPager2's inner RecyclerView by reflection and multiplies its touch slop by
        // 5. For example, a slop of 8 px becomes 40 px before a drag counts as a page swipe. Any
        // reflection failure is swallowed and the default slop stays.
        try {
            // 减少 ViewPager2 横向跳转的灵敏度
            val mRecyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            mRecyclerViewField.isAccessible = true
            val mRecyclerView = mRecyclerViewField[mViewPager] as RecyclerView
            val mTouchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            mTouchSlopField.isAccessible = true
            val mTouchSlop = mTouchSlopField[mRecyclerView] as Int
            mTouchSlopField[mRecyclerView] = mTouchSlop * 5
        } catch (e: Exception) {
        }
    }

    /**
     * 获取 viewPager2 选择的 position
     */
    internal fun getCurrentPosition(): Int {
        // Valid only after initView has assigned mViewPager.
        return mViewPager!!.currentItem
    }

    /**
     * Returns an empty list when the bean list is null or empty, though initView has already
     * finished the screen in those cases.
     */
    private fun initFragmentList(): List<ErrorDetailFragment> {
        val fragmentList: MutableList<ErrorDetailFragment> = ArrayList()
        mErrorDetailBeanList?.takeIf {
            mErrorDetailBeanList!!.isNotEmpty()
        }?.let { errorDetailBeanList ->
            for (errorDetailBean in errorDetailBeanList) {
                val errorDetailFragment: ErrorDetailFragment = ErrorDetailFragment.newInstance(
                    mQuestionState,
                    errorDetailBean.answerRoomId,
                    errorDetailBean.taskId,
                    errorDetailBean.topicId
                )
                fragmentList.add(errorDetailFragment)
            }
        }
        return fragmentList
    }

    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        if (action == "post_question_operate") { // 移除对应题目，全部移除后关闭页面
            // The cast assumes that obj is a QuestionOperateBean whenever the action is
            // post_question_operate.
            val questionOperateBean = obj as QuestionOperateBean
            val operateTag = questionOperateBean.operateTag
            // Only operate tags 4, 5 and 6 remove a question; any other tag leaves the pager
            // unchanged.
            if (operateTag == 4 || operateTag == 5 || operateTag == 6) {
                var flag = false
                mErrorDetailBeanList?.let {
                    for ((index, value) in it.withIndex()) {
                        // Matches by topicId and removes only the first match. The break stops the
                        // loop because later indices shift after a removal. If no bean matches,
                        // nothing changes.
                        if (value.topicId == questionOperateBean.topicId) {
                            mErrorDetailBeanList?.removeAt(index)
                            mErrorDetailAdapter?.fragmentList?.removeAt(index)
                            mErrorDetailAdapter?.notifyItemRemoved(index)
                            if (mErrorDetailAdapter?.fragmentList?.isEmpty() == true) {
                                flag = true
                            }
                            break
                        }
                    }
                }
                // Finishing happens outside the loop, only after the last fragment has been
                // removed.
                if (flag) this.finish()
            }
        }
    }
}
