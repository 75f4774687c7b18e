/*
 * Pages through questions linked to return messages and marks each question's message as read. The
 * intent supplies answerRoomId, taskId and a list of ReturnMessageBean. The topic ids are joined
 * and passed to PreviewReturnViewModel. The questions it returns fill a ViewPager2 adapter. The
 * first question's message is marked read when the list arrives, and each later page is marked
 * read when it is selected, unless its message id is already in postReadMessageIds. Deleting a
 * question sends the request, broadcasts the change, removes the page, and closes the screen once
 * no pages are left.
 */
package com.xh.wronganswer.errordetail.ui

import android.util.Log
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.util.ContextMessage
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import com.xh.wronganswer.errordetail.request.StuDetailRequestHelper
import com.xh.wronganswer.errordetail.viewmodel.PreviewReturnViewModel
import com.xh.wronganswer.errordetail.viewmodel.ReturnMessageBean
import com.xh.wronganswer.errordetail.weiget.ErrorDetailViewGroup
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R

class PreviewReturnActivity : BaseStatusActivity() {

    companion object {
        private const val TAG = "PreviewReturnActivity"
        /**
         * Intent extra key holding the parcelable ReturnMessageBean list.
         */
        const val RETURN_MESSAGE_BEAN_LIST = "return_message_bean_list"
    }

    override fun getLayoutResId() = R.layout.activity_error_detail

    var mViewModel: PreviewReturnViewModel? = null
    /**
     * Both ids default to 0 when the intent lacks the extra.
     */
    private var mAnswerRoomId = 0L
    private var mTaskId = 0L

    /**
     * Maps topic ids to message ids for getMessageIdByTopicId. It is null until initView reads the
     * intent.
     */
    var returnMessageBeanList: List<ReturnMessageBean>? = null

    /**
     * Message ids the view model has reported as marked read. The list is created on the first
     * result.
     */
    var postReadMessageIds: MutableList<String>? = null

    var mBtnClose: ImageView? = null
    var mViewPager: ViewPager2? = null
    var mOnPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun initView() {
        mViewModel = ViewModelProvider(this)[PreviewReturnViewModel::class.java]
        mBtnClose = findViewById(R.id.btn_close)
        mViewPager = findViewById(R.id.view_pager)
        StatusBarUtil.setMarginWithStatusBarView(mViewPager)

        mBtnClose!!.setOnClickListener {
            finish()
        }

        mAnswerRoomId = intent.getLongExtra("answerRoomId", 0L)
        mTaskId = intent.getLongExtra("taskId", 0L)
        returnMessageBeanList = intent.getParcelableArrayListExtra(RETURN_MESSAGE_BEAN_LIST)
        Log.d(TAG, "initView: returnMessageBeanList=$returnMessageBeanList")

        // The adapter starts with no data, so the empty view shows until the query result arrives.
        val adapter = PreviewReturnAdapter(null)
        mViewPager!!.adapter = adapter
        adapter.setEmptyView(R.layout.wrong_answer_layout_empty_view)
        // Only ids registered here reach setOnItemChildClickListener.
        adapter.addChildClickViewIds(R.id.btn_close, R.id.cl_delete_question)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_close -> {
                    finish()
                }
                R.id.cl_delete_question -> {
                    val item = adapter.getItem(position)
                    StuDetailRequestHelper.deleteQuestion(
                        mAnswerRoomId,
                        mTaskId,
                        item.id, {
                            // Runs on a successful delete. The change is broadcast, the page is
                            // removed, and the activity finishes when the last page goes.
                            sendQuestionOperateMsg(item.id)
                            adapter.remove(item)
                            if (adapter.data.isEmpty()) {
                                finish()
                            }
                        }, { errorCode, errorMsg ->
                            showToast(errorMsg)
                        })
                }
            }
        }

        // setList replaces all pages. Only the first question's message is requested here, while
        // later pages are handled in onPageSelected.
        mViewModel?.queryQuantityQuestionResult?.observe(this) {
            adapter.setList(it)
            if (!it.isNullOrEmpty()) {
                mViewModel?.remarkMessageToRead(getMessageIdByTopicId(it[0].id))
            }
        }

        // A message id is added only after the view model reports success. Until then, a page
        // reselected before the reply arrives can request the same id again.
        mViewModel?.remarkMessageToReadResult?.observe(this) {
            if (postReadMessageIds == null) {
                postReadMessageIds = mutableListOf()
            }
            postReadMessageIds!!.add(it)
        }

        // Each id is prefixed with a comma, and substring(1) drops the leading one. For example,
        // topic ids 12 and 34 build ",12,34" and send "12,34". An empty list sends "".
        val topicIds = StringBuilder()
        // This assumes the list extra is present.
        for (bean in returnMessageBeanList!!) {
            topicIds.append(",")
            topicIds.append(bean.topicId)
        }
        mViewModel?.queryQuantityQuestionDetail(if (topicIds.isEmpty()) "" else topicIds.substring(1, topicIds.length))

        mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            // Returns early while the adapter has no data, for example before the query result
            // arrives.
            override fun onPageSelected(position: Int) {
                if (adapter.data.isEmpty()) {
                    return
                }
                val currentTopicId = adapter.data[position].id
                val messageIdByTopicId = getMessageIdByTopicId(currentTopicId)
                // A message id already recorded as read is not requested again. If the topic has
                // no match, the id is the empty string.
                if (postReadMessageIds == null || !postReadMessageIds!!.contains(
                        messageIdByTopicId
                    )
                ) {
                    Log.d(TAG, "onPageScrollStateChanged: 去设置 messageIdByTopicId=${messageIdByTopicId} 已读")
                    mViewModel?.remarkMessageToRead(messageIdByTopicId)
                }
            }
        }
        mViewPager!!.registerOnPageChangeCallback(mOnPageChangeCallback!!)
    }

    /**
     * Broadcasts a QuestionOperateBean under "post_question_operate" with the given topicId.
     * isSelect defaults to null.
     */
    private fun sendQuestionOperateMsg(topicId: Long, isSelect: Boolean? = null) {
        ContextMessage.sendMsg(
            "post_question_operate", QuestionOperateBean(
                false, topicId, 6, isSelect
            )
        )
    }

    /**
     * Scans returnMessageBeanList in order and compares each string topicId with
     * currTopicId.toString(). For example, 12L matches a bean whose topicId is "12". The first
     * match's messageId is returned, and "" comes back when the list is null or nothing matches.
     */
    fun getMessageIdByTopicId(currTopicId: Long): String {
        returnMessageBeanList?.let {
            for (bean in it) {
                if (bean.topicId == currTopicId.toString())
                    return bean.messageId.toString()
            }
        }
        return ""
    }

    /**
     * An inner class, so convert can reach mViewPager.
     */
    inner class PreviewReturnAdapter(list: MutableList<QuestionDetailBean>?) :
        BaseQuickAdapter<QuestionDetailBean, BaseViewHolder>(
            R.layout.activity_error_detail2, list
        ) {
        /**
         * Loads the three image URLs into the page's ErrorDetailViewGroup. It also hands the pager
         * to that view's gesture controller, so drags can go to the pager when the image doesn't
         * take them.
         */
        override fun convert(holder: BaseViewHolder, item: QuestionDetailBean) {
            val mViewGroup: ErrorDetailViewGroup =
                holder.getView<ErrorDetailViewGroup>(R.id.error_detail_view_group)
            mViewGroup.setErrorDetail(
                item.topicUrl, item.teacherPaintUrl, item.stuPaintUrl
            )

            if (mViewGroup.mGestureFrameLayout != null && mViewGroup.mGestureFrameLayout!!.controller != null) {
                mViewGroup.mGestureFrameLayout!!.controller
                    .enableScrollInViewPager2(mViewPager)
            }
            // Each page hides view_spare and shows the delete control.
            holder.setGone(R.id.view_spare, true)
            holder.setVisible(R.id.cl_delete_question, true)
        }

    }

    /**
     * Removes the page callback registered in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewPager!!.unregisterOnPageChangeCallback(mOnPageChangeCallback!!)
    }

}
