/*
 * Shows one wrong-answer question as a page inside ErrorDetailActivity's pager. It loads the
 * question detail through the teacher or student request helper, chosen by the owner's role, and
 * then uses setButtonVisibility to decide which controls appear for the page state and the
 * question's owner. Clicks send category, typical, doubt, return and delete operations to the
 * server. After each success, sendQuestionOperateMsg broadcasts a "post_question_operate" message.
 * Micro courses are downloaded and unzipped before play, and recordings go through
 * RecordCwpManager and are saved with MicroCourseRequestHelper, with retry dialogs on failure. The
 * host activity's shared lists are read throughout, and app-wide messages are acted on only by the
 * page currently shown.
 */
package com.xh.wronganswer.errordetail.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.base.BaseFragment
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.ContextMessage
import com.xh.common.util.FileUtil
import com.xh.common.util.GsonUtil
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.TimeUtil
import com.xh.common.util.Utils
import com.xh.common.widget.MessageDialogFragment
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.DefaultXhPresenter
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.adapter.SelectCategoryAdapter
import com.xh.wronganswer.errordetail.bean.CategorySelectBean
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.errordetail.bean.ExtendMenuItemBean
import com.xh.wronganswer.errordetail.bean.MicroCourseFinishBean
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.errordetail.bean.QuestionDetailBean
import com.xh.wronganswer.errordetail.request.MicroCourseRequestHelper
import com.xh.wronganswer.errordetail.request.RequestCategoryHelper
import com.xh.wronganswer.errordetail.request.StuDetailRequestHelper
import com.xh.wronganswer.errordetail.request.TeaDetailRequestHelper
import com.xh.wronganswer.errordetail.viewmodel.PreviewReturnViewModel
import com.xh.wronganswer.errordetail.weiget.ErrorDetailViewGroup
import com.xh.wronganswer.errordetail.weiget.ExtendMenuPopup
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.msg.bean.CwpEditInfo
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.download.CwpDownloadUnZipManger
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswer.utils.record.RecordCwpManager
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.base.XhBasePresenter
import java.util.Date

/**
 * 错题详情Fragment
 */
class ErrorDetailFragment : BaseFragment<Any, XhBasePresenter<Any>>(), View.OnClickListener {

    /**
     * Read once when the fragment is built. It picks the teacher or student request path in
     * initView, the menu wording and the write button's label.
     */
    internal val mIsTeacher = UserRoleConfig.isOwnerTeacher()
    private var mBtnClose: AppCompatImageView? = null
    private var mTvUncategorizedIndex: AppCompatTextView? = null
    private var mTvCategoryName: AppCompatTextView? = null
    private var mTvStudentName: AppCompatTextView? = null
    /**
     * Holds the micro-course count set by setWkViewStatus; tapping it loads the course list
     * through viewWk.
     */
    internal var mTvWkNum: AppCompatTextView? = null
    private var mBtnSaveCategory: AppCompatTextView? = null
    private var mIvMore: AppCompatImageView? = null
    private var mBtnRecordWk: AppCompatTextView? = null
    private var mIvTypicalTag: AppCompatImageView? = null
    private var mBtnWriteStroke: AppCompatTextView? = null
    private var mBtnSetTypical: AppCompatTextView? = null
    private var mBtnSetDoubt: RelativeLayout? = null
    private var mTvSetDoubt: AppCompatTextView? = null
    private var mIvSetDoubt: AppCompatImageView? = null
    private var mErrorDetailViewGroup: ErrorDetailViewGroup? = null
    private var mIvDoubtTag: AppCompatImageView? = null
    private var mTvIndex: AppCompatTextView? = null
    private var mBtnReturnStuQuestion: AppCompatTextView? = null
    private var mTvCategoryTitle: AppCompatTextView? = null
    private var mCategoryRecyclerView: RecyclerView? = null
    private var mSelectCategoryAdapter: SelectCategoryAdapter? = null
    private var mViewSpare: View? = null

    private var mViewModel: PreviewReturnViewModel? = null

    private var mClDeleteQuestion: ConstraintLayout? = null

    /**
     * Page type, compared against the ErrorDetailActivity state constants. It stays -1 until
     * getBundleData runs, and -1 is also the value read when the argument is missing.
     */
    internal var mQuestionState: Int = -1
    /**
     * These ids start at 0 here, but getBundleData stores -1 for any id key the arguments lack.
     */
    var mAnswerRoomId: Long = 0
    var mTopicId: Long = 0
    var mTaskId: Long = 0

    /**
     * Kept so that START_RECORD_CWP_ACTION can dismiss the course picker once an edit recording
     * starts; onDestroy clears it.
     */
    internal var selectPlayWkDialogFragment: SelectPlayWkDialogFragment? = null
    /**
     * The list last loaded by viewWkCallback, with this page's topic, room and task ids stamped on
     * each item. startRecord works on a copy of it from getMicCourseList.
     */
    var courseInfoList: List<MicroCourseJsonBean>? = null

    /**
     * Null until the detail request returns. setButtonVisibility returns early while it is null,
     * but the click and message handlers dereference it with !!, so they expect it to be loaded.
     */
    var mQuestionDetailBean: QuestionDetailBean? = null
    /**
     * Ids of return messages already reported read. The ViewModel observer creates and fills it,
     * and it is only ever set up on the student path.
     */
    var postReadMessageIds: MutableList<String>? = null

    override fun layoutId(): Int {
        return R.layout.activity_error_detail2
    }

    /**
     * DefaultXhPresenter is cast to the generic presenter type; the cast is unchecked, hence the
     * suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun initPresenter(): XhBasePresenter<Any> = DefaultXhPresenter() as XhBasePresenter<Any>

    /**
     * Reads the same four keys that newInstance writes. If there are no arguments, every field
     * keeps its declared default.
     */
    override fun getBundleData() {
        arguments?.let {
            mQuestionState = it.getInt("question_state", -1)
            mAnswerRoomId = it.getLong("answerRoomId", -1)
            mTopicId = it.getLong("topicId", -1)
            mTaskId = it.getLong("taskId", -1)
        }
    }

    /**
     * Binds the views and wires the click listener first. It then hands the host's pager to the
     * gesture controller and starts the role-specific detail request, and each request ends in
     * setButtonVisibility. The cast to ErrorDetailActivity throws if the fragment is hosted by any
     * other activity.
     */
    override fun initView() {
        mBtnClose = mRootView.findViewById(R.id.btn_close)
        mTvUncategorizedIndex = mRootView.findViewById(R.id.tv_uncategorized_index)
        mTvCategoryName = mRootView.findViewById(R.id.tv_category_name)
        mTvStudentName = mRootView.findViewById(R.id.tv_student_name)
        mTvWkNum = mRootView.findViewById(R.id.tv_wk_num)
        mBtnSaveCategory = mRootView.findViewById(R.id.btn_save_category)
        mIvMore = mRootView.findViewById(R.id.iv_more)
        mBtnRecordWk = mRootView.findViewById(R.id.btn_record_wk)
        mIvTypicalTag = mRootView.findViewById(R.id.iv_typical_tag)
        mBtnWriteStroke = mRootView.findViewById(R.id.btn_write_stroke)
        mBtnSetTypical = mRootView.findViewById(R.id.btn_set_typical)
        mBtnSetDoubt = mRootView.findViewById(R.id.btn_set_doubt)
        mTvSetDoubt = mRootView.findViewById(R.id.tv_set_doubt)
        mIvSetDoubt = mRootView.findViewById(R.id.iv_set_doubt)
        mErrorDetailViewGroup = mRootView.findViewById(R.id.error_detail_view_group)
        mIvDoubtTag = mRootView.findViewById(R.id.iv_doubt_tag)
        mTvIndex = mRootView.findViewById(R.id.tv_index)
        mBtnReturnStuQuestion = mRootView.findViewById(R.id.btn_return_student_question)
        mTvCategoryTitle = mRootView.findViewById(R.id.tv_category_title)
        mCategoryRecyclerView = mRootView.findViewById(R.id.recycler_view)
        mViewSpare = mRootView.findViewById(R.id.view_spare)
        mClDeleteQuestion = mRootView.findViewById(R.id.cl_delete_question)

        initListener()

        mErrorDetailViewGroup!!.mGestureFrameLayout!!.controller
            .enableScrollInViewPager2((requireActivity() as ErrorDetailActivity).mViewPager)

        if (mIsTeacher) {
            // Teacher path: the detail arrives asynchronously, while the category picker is built
            // at once from the host's category list without waiting for it.
            TeaDetailRequestHelper.getQuestionData(mAnswerRoomId, mTaskId, mTopicId) {
                mQuestionDetailBean = it
                setButtonVisibility()
            }

            // A null activity gives a null list, and initCategoryRecyclerView then builds only the
            // trailing remove item.
            val mActivity = activity as ErrorDetailActivity?
            initCategoryRecyclerView(mActivity?.mCategoryBeanList)
        } else {
            // Student path: the ViewModel is scoped to this fragment. Each id it reports as marked
            // read is collected so later passes through setButtonVisibility skip it.
            mViewModel = ViewModelProvider(this).get(PreviewReturnViewModel::class.java)
            mViewModel?.remarkMessageToReadResult?.observe(this) {
                // Ids that have been marked read are collected so that setButtonVisibility does
                // not send the same message twice.
                if (postReadMessageIds == null) {
                    postReadMessageIds = ArrayList<String>()
                }
                postReadMessageIds!!.add(it)
            }
            // After the buttons are set, only the first unread message with type 6 is sent to
            // markRead; if there is none, no request is made. UnreadRemovalCallback receives this
            // fragment.
            StuDetailRequestHelper.getQuestionData(mAnswerRoomId, mTaskId, mTopicId) {
                mQuestionDetailBean = it
                setButtonVisibility()

                //通知服务端将类型为6的未读消息置为已读
                mQuestionDetailBean?.unreadMessageRes?.find {
                    it.type == 6
                }
                    ?.let { unreadMessageBean ->
                        HomeModel.markRead(
                            listOf(unreadMessageBean.type), mAnswerRoomId,
                            mTaskId, mTopicId, onSuccess = UnreadRemovalCallback(this)
                        )
                    }
            }
        }
    }

    //根据题目数据与页面类型设置各控件的显示状态
    private fun setButtonVisibility() {
        // Both guards return quietly: nothing is drawn until the detail has loaded and the
        // fragment is attached to an ErrorDetailActivity.
        val questionDetailBean = mQuestionDetailBean ?: return
        val mActivity = activity as ErrorDetailActivity? ?: return

        // The "未分类 n/m" label belongs only to the teacher's uncategorized-category state.
        mTvUncategorizedIndex!!.visibility = if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY) View.VISIBLE else View.GONE
        // This page's own place: a page the pager prepares beside the shown one loads while another is current.
        val position = mActivity.mErrorDetailBeanList?.indexOfFirst { it.topicId == mTopicId } ?: 0
        // For example, position 2 in a five-item list reads "未分类3/5题". A null list prints
        // "null" as the total.
        mTvUncategorizedIndex!!.text =
            "未分类${position + 1}/${mActivity.mErrorDetailBeanList?.size}题"

        // Label rule: "我的" when the detail's userId equals the current user's id; otherwise "老师"
        // when the roles lack the student role; otherwise the user's name. For example, a detail
        // userId of 12 with a current id of 12 reads "我的", whatever the roles hold.
        val mUserId = UserBasicsBean.mUserId
        mTvStudentName!!.text = if (mUserId != null && questionDetailBean.userId == mUserId.toInt()) {
            "我的"
        } else if (!questionDetailBean.roles.contains(UserRoleConfig.getROLE_STU())) {
            "老师"
        } else {
            questionDetailBean.userName
        }

        // The course count comes from the detail, and the count view shows only when isMicroCourse
        // is 1.
        setWkViewStatus(questionDetailBean.isMicroCourse == 1, questionDetailBean.microCourseNum)

        // The save button appears only in the uncategorized-category state; its click handler only
        // shows a toast.
        mBtnSaveCategory!!.visibility = if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY) View.VISIBLE else View.GONE
        mBtnSaveCategory!!.text = "保存4"

        // The category label shows in the two watch states and in preview. isClickable is assigned
        // after initListener, so it overrides the clickable flag that setOnClickListener turned
        // on. As a result, only CATEGORIZED_TEA_WATCH lets a touch open the category menu.
        mTvCategoryName!!.visibility =
            if (mQuestionState == ErrorDetailActivity.CATEGORIZED_TEA_WATCH
                || mQuestionState == ErrorDetailActivity.CATEGORIZED_STU_WATCH
                || mQuestionState == ErrorDetailActivity.JUST_PREVIEW
            ) View.VISIBLE else View.GONE
        mTvCategoryName!!.isClickable = mQuestionState == ErrorDetailActivity.CATEGORIZED_TEA_WATCH
        // A tag of 0 counts as uncategorized, the same value removeFromCurrCategory sends, so the
        // label keeps its existing text. A tag index of -1 skips the icon. setBounds is needed
        // because setCompoundDrawables draws a drawable with the bounds it already has.
        if (questionDetailBean.tag != 0) {
            mTvCategoryName?.text = HomeModel.getTagName(questionDetailBean.tag)
            val tagIndex = HomeModel.getTagIndex(questionDetailBean.tag)
            if (tagIndex != -1) {
                val drawable: Drawable? = context?.getDrawable(mCategoryDropDownIconResIdList[tagIndex])
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                }
                mTvCategoryName?.setCompoundDrawables(drawable, null, null, null)
            }
        }

        // The category picker and the return button go together, and both appear only while a
        // teacher is categorizing.
        if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY) {
            mTvCategoryTitle!!.visibility = View.VISIBLE
            mCategoryRecyclerView!!.visibility = View.VISIBLE
            mBtnReturnStuQuestion!!.visibility = View.VISIBLE
        } else {
            mTvCategoryTitle!!.visibility = View.GONE
            mCategoryRecyclerView!!.visibility = View.GONE
            mBtnReturnStuQuestion!!.visibility = View.GONE
        }

        // This condition matches the one for mBtnWriteStroke below, so keep the two in step.
        mIvMore!!.visibility = if (questionDetailBean.status != 1 && mQuestionState != ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY
            && mQuestionState != ErrorDetailActivity.JUST_PREVIEW && !meIsStudentButIsNotMyQuestion()
        ) View.VISIBLE else View.GONE

        // Recording a micro course is offered only in the two teacher watch states.
        mBtnRecordWk!!.visibility =
            if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_WATCH
                || mQuestionState == ErrorDetailActivity.CATEGORIZED_TEA_WATCH
            ) View.VISIBLE else View.GONE

        mBtnWriteStroke!!.visibility = if (questionDetailBean.status != 1 && mQuestionState != ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY
            && mQuestionState != ErrorDetailActivity.JUST_PREVIEW && !meIsStudentButIsNotMyQuestion()
        ) View.VISIBLE else View.GONE
        // Reads "批改" when a teacher views another user's question and "书写" otherwise. This line
        // dereferences mUserId without the null check the name label makes.
        mBtnWriteStroke!!.text =
            if (mIsTeacher && questionDetailBean.userId != UserBasicsBean.mUserId!!.toInt()) "批改" else "书写"

        // The typical button uses the same two teacher watch states as recording. Its selected
        // state mirrors isTypical being 1.
        mBtnSetTypical!!.visibility =
            if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_WATCH
                || mQuestionState == ErrorDetailActivity.CATEGORIZED_TEA_WATCH
            ) View.VISIBLE else View.GONE
        setTypicalState(questionDetailBean.isTypical == 1)

        // The doubt button needs status 0, a question the user may act on, and one of the two
        // student watch states. Its selected state mirrors isQuestion being 1.
        mBtnSetDoubt!!.visibility = if (questionDetailBean.status == 0 && !meIsStudentButIsNotMyQuestion()
            && (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_STU_WATCH || mQuestionState == ErrorDetailActivity.CATEGORIZED_STU_WATCH)
        ) View.VISIBLE else View.GONE
        setDoubtState(questionDetailBean.isQuestion == 1)

        // The plain index uses the same position as the uncategorized label above and is hidden
        // only in that state.
        mTvIndex!!.visibility = if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY) View.GONE else View.VISIBLE
        mTvIndex!!.text = "${position + 1}/${mActivity.mErrorDetailBeanList?.size}"

        // Passes the question image together with both stroke layers; onMsgEvent later updates
        // only the stroke layers.
        mErrorDetailViewGroup!!.setErrorDetail(
            questionDetailBean.topicUrl,
            questionDetailBean.teacherPaintUrl,
            questionDetailBean.stuPaintUrl
        )

        // Same rule as the more button, except it does not exclude the uncategorized-category
        // state.
        mViewSpare!!.visibility = if (questionDetailBean.status != 1 && mQuestionState != ErrorDetailActivity.JUST_PREVIEW
            && !meIsStudentButIsNotMyQuestion()
        ) View.VISIBLE else View.GONE

        // When the status is 1, the delete layout replaces the more menu, which that status hides.
        mClDeleteQuestion!!.visibility =
            if (!meIsStudentButIsNotMyQuestion() && questionDetailBean.status == 1) View.VISIBLE else View.GONE

        //自己的题目被打回时，将对应的打回消息置为已读
        if (mQuestionDetailBean?.userId == UserBasicsBean.mUserId?.toInt() && questionDetailBean.status == 1) {
            // The lookup returns an empty string when no return message matches. A null
            // postReadMessageIds makes contains give null, which is not true, so the request is
            // sent. mViewModel exists only on the student path, so for teachers this call does
            // nothing.
            val messageIdByTopicId = getMessageIdByTopicId(mTopicId)
            if (postReadMessageIds?.contains(messageIdByTopicId) != true) {
                Log.d(TAG, "去设置 messageIdByTopicId=$messageIdByTopicId 已读")
                mViewModel?.remarkMessageToRead(messageIdByTopicId)
            }
        }
    }

    /**
     * The nth host category takes the nth background and selected icon from the four-entry lists
     * in the companion. A remove item always goes last, and the click handler finds it by position
     * rather than by content.
     */
    fun initCategoryRecyclerView(mCategoryBeanList: List<RequestCategoryHelper.CategoryBean>?) {
        val categorySelectBeanList = ArrayList<CategorySelectBean>()
        mCategoryBeanList?.forEachIndexed { index, categoryBean ->
            categorySelectBeanList.add(
                CategorySelectBean(
                    categoryBean.id,
                    mCategoryBgResIdList[index],
                    categoryBean.name,
                    mCategorySelectedIconResIdList[index]
                )
            )
        }
        // The remove entry has tagId 0, the same value removeFromCurrCategory sends for the topic.
        categorySelectBeanList.add(CategorySelectBean(0, 0, "", R.drawable.dayichufenleitubiao))
        mSelectCategoryAdapter = SelectCategoryAdapter(categorySelectBeanList)
        mCategoryRecyclerView!!.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        mCategoryRecyclerView!!.adapter = mSelectCategoryAdapter
        // Tapping the last item removes the category. Tapping the category already selected in the
        // adapter does nothing. Any other item goes to changeCategory with that item's tag id.
        mSelectCategoryAdapter!!.setOnItemClickListener { _, _, position ->
            if (position == mSelectCategoryAdapter!!.data.size - 1) {
                removeFromCurrCategory()
            } else {
                val categorySelectBean = mSelectCategoryAdapter!!.getItem(position)
                if (categorySelectBean == mSelectCategoryAdapter!!.currCategorySelectBean) {
                    return@setOnItemClickListener
                }
                changeCategory(categorySelectBean.tagId, categorySelectBean.categoryName)
            }
        }
    }

    /**
     * Sends operation code 1 with a one-element topic array and a "topicId:tagId" pair; for
     * example, topic 55 and tag 3 give "55:3". On success, the adapter's highlight moves only in
     * the uncategorized-category state, and every state then broadcasts operate tag 4.
     */
    fun changeCategory(tagId: Int, categoryName: String?) {
        TeaDetailRequestHelper.postQuestionOperate(
            mAnswerRoomId,
            mTaskId,
            TeaDetailRequestHelper.TeaQuestionOperateReqBean(
                1,
                Array(1) { mTopicId.toString() },
                "${mTopicId}:${tagId}"
            )
        ) {
            if (mQuestionState == ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY) {
                mSelectCategoryAdapter?.changeCategory(tagId)
            }
            sendQuestionOperateMsg(4)
        }
    }

    /**
     * Every control routes to this fragment's onClick, which branches on the view id.
     */
    private fun initListener() {
        mBtnClose!!.setOnClickListener(this)
        mTvCategoryName!!.setOnClickListener(this)
        mTvWkNum!!.setOnClickListener(this)
        mIvMore!!.setOnClickListener(this)
        mBtnRecordWk!!.setOnClickListener(this)
        mBtnWriteStroke!!.setOnClickListener(this)
        mBtnSetTypical!!.setOnClickListener(this)
        mBtnSetDoubt!!.setOnClickListener(this)
        mBtnSaveCategory!!.setOnClickListener(this)
        mBtnReturnStuQuestion!!.setOnClickListener(this)
        mClDeleteQuestion!!.setOnClickListener(this)
    }

    /**
     * The quick-click helper runs before anything else, so a repeated tap it intercepts is dropped
     * for every control.
     */
    override fun onClick(v: View?) {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent())
            return

        when (v?.id) {
            //关闭
            R.id.btn_close -> activity?.finish()

            //分类
            R.id.tv_category_name -> {
                // Builds the category menu in three parts. First comes the question's current tag
                // with the label's text. Then come the host's categories, each skipped if an equal
                // item is already in the list. Last comes a remove item. A selection goes through
                // checkErrorDetailBeanList, so moving the last question out of a category warns
                // first.
                val popupWindow = ExtendMenuPopup(context!!, v!!)
                val extendMenuData = mutableListOf<ExtendMenuItemBean>()

                extendMenuData.add(
                    ExtendMenuItemBean(
                        mQuestionDetailBean!!.tag,
                        mTvCategoryName!!.text.toString(),
                        // A tag with no icon entry (index -1) is listed with no icon.
                        mIconResIdList.getOrElse(HomeModel.getTagIndex(mQuestionDetailBean!!.tag)) { 0 }
                    )
                )
                // Host categories index mIconResIdList by position, which holds four icons.
                val mActivity = activity as ErrorDetailActivity?
                mActivity?.mCategoryBeanList?.forEachIndexed { index, categoryBean ->
                    val menuItemBean = ExtendMenuItemBean(
                        categoryBean.id,
                        categoryBean.name,
                        mIconResIdList[index]
                    )
                    if (!extendMenuData.contains(menuItemBean)) {
                        extendMenuData.add(menuItemBean)
                    }
                }

                extendMenuData.add(
                    ExtendMenuItemBean(
                        textString = "移除分类",
                        iconResId = R.drawable.yichufenleitubiao
                    )
                )
                popupWindow.setData(extendMenuData)
                    .setOnItemSelectedListener(object : ExtendMenuPopup.OnItemSelectedListener {
                        override fun itemSelected(position: Int, extendMenuItemBean: ExtendMenuItemBean?) {
                            // CategoryChangeCallback receives the chosen item; the item is assumed
                            // non-null.
                            checkErrorDetailBeanList(
                                "改变分类", R.string.confirm,
                                CategoryChangeCallback(extendMenuItemBean!!, this@ErrorDetailFragment)
                            )
                        }
                    })
                    .show(
                        v.width - Utils.getDimension(R.dimen.dp_154),
                        Utils.getDimension(R.dimen.dp_14),
                        R.style.Animation_top_right
                    )
            }

            //查看微课件
            R.id.tv_wk_num -> viewWk()

            //更多
            R.id.iv_more -> {
                // The menu has one item, labelled "删除" for a student or for a teacher's own
                // question, and "打回" for a teacher viewing another user's question.
                val extendMenuPopup = ExtendMenuPopup(context!!, v!!)
                val operationText: String = if (mIsTeacher) {
                    if (mQuestionDetailBean?.userId == UserBasicsBean.mUserId?.toInt()) "删除" else "打回"
                } else {
                    "删除"
                }
                val extendMenuData = mutableListOf<ExtendMenuItemBean>().apply {
                    add(
                        ExtendMenuItemBean(
                            textString = operationText,
                            iconResId = 0,
                            itemType = 1
                        )
                    )
                }
                extendMenuPopup.setData(extendMenuData)
                    .setOnItemSelectedListener(object : ExtendMenuPopup.OnItemSelectedListener {
                        override fun itemSelected(position: Int, extendMenuItemBean: ExtendMenuItemBean?) {
                            // Teacher on an own question: the delete runs after a warning when the
                            // question has a micro course or teacher strokes, or through
                            // DeleteConfirmAction otherwise. Teacher on another user's question:
                            // the return goes through the last-question check. Student: the delete
                            // request is sent at once, with no dialog.
                            if (mIsTeacher) {
                                if (mQuestionDetailBean?.userId == UserBasicsBean.mUserId?.toInt()) {
                                    //老师删除
                                    if (mQuestionDetailBean?.isMicroCourse == 1 || !TextUtils.isEmpty(
                                            mQuestionDetailBean?.teacherPaintUrl
                                        )
                                    ) {
                                        showDeleteEverythingDialog(
                                            "删除后，题目上的微课批改等信息也会一并删除",
                                            R.dimen.dp_180,
                                            R.string.wrong_answer_confirm_delete
                                        ) { teaDeleteQuestion() }
                                    } else {
                                        DeleteConfirmAction(this@ErrorDetailFragment).invoke()
                                    }
                                } else {
                                    checkErrorDetailBeanList(
                                        "打回",
                                        R.string.wrong_answer_confirm_return,
                                        DeleteReminderCallback(this@ErrorDetailFragment)
                                    )
                                }
                            } else {
                                //学生删除
                                StuDetailRequestHelper.deleteQuestion(mAnswerRoomId, mTaskId, mTopicId,
                                    SendDeleteOperateAction(this@ErrorDetailFragment), ToastErrorCallback
                                )
                            }
                        }
                    })
                    .show(0, -Utils.getDimension(R.dimen.dp_128), R.style.Animation_bottom_left)
            }

            //录微课
            R.id.btn_record_wk -> {
                // Recording starts only if the topic image's cache file exists. Otherwise a toast
                // reports that the download failed.
                SmartGlideUtil.getImgCachePath(mQuestionDetailBean?.topicUrl!!) { imgCachePath ->
                    Log.d(
                        TAG,
                        "showSelectRecordInfoDialog: imgCachePath=$imgCachePath 缓存存在吗？${FileUtil.isFileExist(imgCachePath)}"
                    )
                    if (FileUtil.isFileExist(imgCachePath)) {
                        showSelectRecordInfoDialog(mQuestionDetailBean?.topicUrl!!, imgCachePath!!)
                    } else {
                        showToast("图片下载失败")
                    }
                }
            }

            //批改
            R.id.btn_write_stroke -> {
                // Opens the stroke editor with the ids and the three image urls. Strokes that come
                // back through "send_strokes_success" are applied in onMsgEvent.
                val mIntent = Intent(context, CorrectErrorDialogActivity::class.java)
                mIntent.apply {
                    putExtra("answerRoomId", mAnswerRoomId) // 答疑室ID
                    putExtra("taskId", mTaskId)
                    putExtra("topicId", mTopicId)
                    putExtra("topicUrl", mQuestionDetailBean!!.topicUrl) // 图片地址
                    putExtra("teacherPaintUrl", mQuestionDetailBean!!.teacherPaintUrl) // 图片地址
                    putExtra("stuPaintUrl", mQuestionDetailBean!!.stuPaintUrl) // 图片地址
                }
                startActivity(mIntent)
            }

            //设定典型
            R.id.btn_set_typical -> {
                // Sends "0" when the button is already selected and "1" otherwise. In the success
                // block, setTypicalState flips the button first, so v.isSelected then reads the
                // new state. For example, a question that was not typical sends "1", becomes
                // selected, and broadcasts tag 0 with true.
                TeaDetailRequestHelper.postQuestionOperate(
                    mAnswerRoomId,
                    mTaskId,
                    TeaDetailRequestHelper.TeaQuestionOperateReqBean(
                        2, arrayOf(mTopicId.toString()),
                        if (v!!.isSelected) "0" else "1"
                    )
                ) {
                    setTypicalState(!v.isSelected)
                    sendQuestionOperateMsg(0, v.isSelected)
                }
            }

            //设定疑问
            R.id.btn_set_doubt -> {
                // Same ordering as the typical toggle: operation 6 sends the opposite of the
                // current state, setDoubtState flips mBtnSetDoubt (which is v), and tag 3 then
                // carries the new state.
                StuDetailRequestHelper.putQuestionOperate(
                    mAnswerRoomId, mTaskId, mTopicId,
                    StuDetailRequestHelper.StuQuestionOperateReqBean(
                        6, if (v!!.isSelected) "0" else "1"
                    )
                ) {
                    setDoubtState(!v.isSelected)
                    sendQuestionOperateMsg(3, v.isSelected)
                }
            }

            R.id.btn_save_category -> {
                showToast("保存分类")
            }

            //打回
            R.id.btn_return_student_question -> {
                // Operation 3 with value "0"; teaDeleteQuestion sends the same code with "1".
                // Success broadcasts tag 5.
                TeaDetailRequestHelper.postQuestionOperate(
                    mAnswerRoomId, mTaskId,
                    TeaDetailRequestHelper.TeaQuestionOperateReqBean(
                        3, Array(1) { mTopicId.toString() }, "0"
                    )
                ) {
                    sendQuestionOperateMsg(5)
                }
            }

            //学生删除
            R.id.cl_delete_question -> {
                // The same request as the student branch of the more menu, with the same success
                // action and error callback.
                StuDetailRequestHelper.deleteQuestion(
                    mAnswerRoomId, mTaskId, mTopicId,
                    SendDeleteOperateAction(this),
                    ToastErrorCallback
                )
            }
        }
    }

    /**
     * The warning appears only when this question has a non-zero tag and the host list holds
     * exactly one item. A null detail also counts as tagged, because null is not 0. In every other
     * case onExecute runs at once with false.
     */
    fun checkErrorDetailBeanList(
        msg: String,
        confirmTextResId: Int,
        onExecute: (Boolean) -> Unit
    ) {
        val mActivity = activity as ErrorDetailActivity?
        if (mQuestionDetailBean?.tag != 0
            && mActivity?.mErrorDetailBeanList?.size == 1
        ) {
            showDeleteEverythingDialog(
                "这是分类内最后一题，${msg}后答疑室主页将隐藏此分类",
                R.dimen.dp_208,
                confirmTextResId,
                CheckErrorDetailBeanListCallback(onExecute)
            )
        } else {
            onExecute(false)
        }
    }

    /**
     * Sends operation 1 with tag 0 for this topic; for example, topic 55 gives "55:0".
     */
    fun removeFromCurrCategory() {
        TeaDetailRequestHelper.postQuestionOperate(
            mAnswerRoomId, mTaskId, TeaDetailRequestHelper.TeaQuestionOperateReqBean(
                1, Array(1) { mTopicId.toString() }, "${mTopicId}:0"
            )
        ) {
            // In state 1 the category label is hidden, so it is left as it is and the list's
            // highlight moves to the remove item instead.
            if (mQuestionState != ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY)
                mTvCategoryName?.text = ""
            else
                mSelectCategoryAdapter?.changeCategory(0)
            sendQuestionOperateMsg(4)
        }
    }

    /**
     * The selected flag on mBtnSetDoubt is what the doubt click reads to choose the next value.
     * The corner tag shows only when selected and when the question may be acted on.
     */
    private fun setDoubtState(isSelect: Boolean) {
        mBtnSetDoubt?.isSelected = isSelect
        mTvSetDoubt?.text = if (isSelect) "问号已点亮" else "有疑问？点亮小问号"
        mIvSetDoubt?.setImageResource(
            if (isSelect) {
                R.drawable.ic_24_wen_sel
            } else {
                R.drawable.ic_24_wen_nor
            }
        )
        mIvDoubtTag?.visibility = if (meIsStudentButIsNotMyQuestion() || !isSelect) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * The selected flag set here is what the typical click reads to pick "0" or "1" next time.
     */
    private fun setTypicalState(isSelect: Boolean) {
        mBtnSetTypical?.text = if (isSelect) "取消典型题" else "设置典型题"
        mBtnSetTypical?.isSelected = isSelect
        mIvTypicalTag?.visibility = if (isSelect) View.VISIBLE else View.GONE
    }

    /**
     * Cancel is disabled, so the dialog closes only through one of its two buttons. Confirm runs
     * the action before dismissing. dismissAllowingStateLoss lets the dismiss go through even
     * after the fragment state has been saved.
     */
    private fun showDeleteEverythingDialog(
        remindMsg: String, heightDimenResId: Int, confirmTextResId: Int,
        onExecute: () -> Unit
    ) {
        val dialog = MessageDialogFragment.newInstance(R.dimen.dp_480, heightDimenResId)
        dialog.setIsSingleButton(false)
            .setOnCancelEnable(false)
            .setContentInfo(
                remindMsg,
                R.color.color_333333,
                R.dimen.dp_20
            )
            .setOnDoubleBtnTextInfo(
                confirmTextResId, R.color.color_FF3C34, R.dimen.dp_20,
                R.string.wrong_answer_cancel, R.color.color_999999, R.dimen.dp_20
            )
            .setOnConfirmClickListener {
                onExecute()
                dialog.dismissAllowingStateLoss()
            }
            .setOnCancelClickListener {
                dialog.dismissAllowingStateLoss()
            }
            .showDialog(remindMsg)
    }

    /**
     * Sends code 8 when the question belongs to the current user and 3 otherwise, both with value
     * "1". Success broadcasts tag 5, the same tag as the return button.
     */
    fun teaDeleteQuestion() {
        TeaDetailRequestHelper.postQuestionOperate(
            mAnswerRoomId, mTaskId,
            TeaDetailRequestHelper.TeaQuestionOperateReqBean(
                if (mQuestionDetailBean?.userId == UserBasicsBean.mUserId?.toInt()) 8 else 3,
                Array(1) { mTopicId.toString() },
                "1"
            )
        ) {
            sendQuestionOperateMsg(5)
        }
    }

    //选择录微课资料（当答疑室内只有一题时，不提示直接开始录制微课，只有多题时才提示）
    private fun showSelectRecordInfoDialog(topicUrl: String, imgCachePath: String) {
        // One question in the host list starts an image recording at once. More than one offers a
        // dialog: the confirm button opens material selection with every question except the one
        // at the host's current position, and the other button records directly. An empty list
        // does neither.
        val mActivity = activity as ErrorDetailActivity?
        if (mActivity?.mErrorDetailBeanList != null
            && mActivity.mErrorDetailBeanList?.size == 1
        ) {
            startRecord(imgCachePath, "IMAGE")
        } else if (mActivity?.mErrorDetailBeanList!!.size > 1) {
            val mSelectRecordInfoDialog =
                MessageDialogFragment.newInstance(R.dimen.dp_480, R.dimen.dp_185)
            mSelectRecordInfoDialog.setIsSingleButton(false)
                .setOnCancelEnable(true)
                .setOnTouchOutside(true)
                .setContentInfo(
                    "录微课",
                    R.color.color_333333,
                    R.dimen.dp_24
                )
                .setOnDoubleBtnTextInfo(
                    R.string.wrong_answer_select_wk_material, R.color.color_666666,
                    R.dimen.dp_20,
                    R.string.wrong_answer_directly_record_wk, R.color.color_666666,
                    R.dimen.dp_20
                )
                .setOnConfirmClickListener {
                    mSelectRecordInfoDialog.dismissAllowingStateLoss()
                    val selectMaterialIntent = Intent(context, SelectMaterialActivity::class.java)
                    selectMaterialIntent.apply {
                        putExtra("isPrepareLesson", false)
                        putExtra("record_wk_selected_url", topicUrl)
                        val currErrorDetailBeanList = mutableListOf<ErrorDetailBean>()
                        mActivity!!.mErrorDetailBeanList!!.forEachIndexed { index, itemBean ->
                            if (mActivity.getCurrentPosition() != index) {
                                currErrorDetailBeanList.add(itemBean)
                            }
                        }
                        // mutableListOf yields an ArrayList on the JVM, which is what the cast
                        // relies on.
                        putParcelableArrayListExtra(
                            "error_detail_bean_list",
                            currErrorDetailBeanList as ArrayList<out Parcelable>?
                        )
                    }
                    startActivity(selectMaterialIntent)
                }
                .setOnCancelClickListener {
                    mSelectRecordInfoDialog.dismissAllowingStateLoss()
                    startRecord(imgCachePath, "IMAGE")
                }
                .showDialog("录微课")
        }
    }

    //查看微课件处理逻辑
    private fun viewWk() {
        // Returns silently when the helper reports no network. Otherwise the list goes to
        // viewWkCallback on success and to ViewWkResultCallback on failure.
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) return
        MicroCourseRequestHelper.getMicroCourseListInfo(
            mTopicId, viewWkCallback(), ViewWkResultCallback
        )
    }

    /**
     * Stores the list and stamps this page's ids on every course, then refreshes the count. A
     * single course plays at once for a student or in preview. Every other case opens the picker;
     * for example, a teacher outside preview gets the picker even for one course.
     */
    private fun viewWkCallback(): (List<MicroCourseJsonBean>?) -> Unit = { microCourseList ->
        courseInfoList = microCourseList
        //更新信息，保存附带的题目信息
        courseInfoList?.forEach {
            it.topicId = mTopicId
            it.qaRoomId = mAnswerRoomId
            it.taskId = mTaskId
        }
        setWkViewStatus(!courseInfoList.isNullOrEmpty(), courseInfoList!!.size)
        //播放逻辑处理
        if (courseInfoList!!.size == 1
            && (UserRoleConfig.isStu() || mQuestionState == ErrorDetailActivity.JUST_PREVIEW)
        ) {
            startPlayer(courseInfoList!![0])
        } else {
            //显示选择弹窗
            selectPlayWkDialogFragment = SelectPlayWkDialogFragment().apply {
                onUpdateMicroCourse = CourseInfoCallback(this@ErrorDetailFragment)
                onStartPlayer = ViewWkPlayerCallback(this@ErrorDetailFragment)
            }
            selectPlayWkDialogFragment?.let {
                val mBundle = Bundle()
                // microCourseList is the same list as courseInfoList, so the JSON already carries
                // the topicId, qaRoomId and taskId set above.
                mBundle.putString("microCourse", GsonUtil.toJsonStr(microCourseList))
                mBundle.putInt("question_state", mQuestionState)
                it.removeAndShowDialog(
                    "SelectPlayWkDialogFragment",
                    mBundle
                )
            }
        }
    }

    //启动播放（含下载、解压、播放）
    fun startPlayer(item: MicroCourseJsonBean) {
        // Downloads the course file into the shared download folder. Only a progress report of
        // type 4 moves on to unzipping, and the listener gets the course and the zip path.
        CwpDownloadUnZipManger.downloadSingleFile(
            item.url, FilePathUtil.getDownLoadPath()
        ) { downloadSingleFileInfo ->
            if (downloadSingleFileInfo.type == 4) {
                var localPath = downloadSingleFileInfo.localPath
                Log.d("CwpDownloadUnZipManger", "startPlayer: 开始解压： localPath:$localPath")
                CwpDownloadUnZipManger.cwpUnZipDownload(localPath, BatchDownloadListener(this, item, localPath))
            }
        }
    }

    //微课件显示逻辑
    fun setWkViewStatus(isShow: Boolean, count: Int) {
        // The count text is set even when the view is hidden.
        mTvWkNum!!.visibility = (if (isShow) View.VISIBLE else View.GONE)
        mTvWkNum!!.text = count.toString()
    }

    private fun startRecord(
        localPath: String, taskType: String = "NONE", onlineUrl: String = ""
    ) {
        // For every type other than "COURSE", a new bean is named with the date, "微课" and the next
        // number; for example, two loaded courses make the new one number 3. The bean is
        // serialized to JSON and passed to enterCwpRecord after the finish listener has been
        // registered.
        val microCourseJsonBeanList = getMicCourseList()
        var microCourseJsonBean: MicroCourseJsonBean? = null
        // For "COURSE" the loaded course whose url equals onlineUrl is edited, and the last match
        // wins. onlineUrl must match one, because the finish listener dereferences the result.
        if (taskType == "COURSE") {
            microCourseJsonBeanList.forEach {
                if (it.url == onlineUrl) {
                    microCourseJsonBean = it
                }
            }
        } else microCourseJsonBean = MicroCourseJsonBean(
            0L, 0L, "",
            TimeUtil.getYea2DayCHNFromDate(Date()) + "微课" + (microCourseJsonBeanList.size + 1),
            mTopicId, "", 0L, 0L, mAnswerRoomId, mTaskId
        )
        RecordCwpManager.addRecordFinishListener(object : RecordCwpManager.RecordFinishListener {
            override fun recordFinish(microCourseFinishBean: MicroCourseFinishBean) {
                // On failure the progress dialog is hidden before any retry is offered.
                if (!microCourseFinishBean.isSuccess) {
                    CommonDialogHelper.getInstance().hideProgress()
                    // A failed upload offers a retry of the recording it carries (its tempLocalPath).
                    // Otherwise the failure is just logged.
                    val failed = microCourseFinishBean.microCourse
                    if (failed != null && !failed.tempLocalPath.isNullOrEmpty()) {
                        showRetryUploadDialog(failed, microCourseFinishBean.msg)
                        return
                    }
                    Log.d(TAG, "recordFinish: 录制失败，路径返回为空")
                    return
                }
                // A successful result is assumed to carry a course. Only results for this topic
                // are saved; results for any other topic just hide the progress dialog.
                val microCourse = microCourseFinishBean.microCourse!!
                if (microCourse.topicId == mTopicId) {
                    // When editing, the found bean takes the new url and duration. A new recording
                    // is appended to the copied list instead.
                    if (taskType == "COURSE") {
                        microCourseJsonBean?.url = microCourse.url
                        microCourseJsonBean?.duration = microCourse.duration
                    } else {
                        microCourseJsonBeanList.add(microCourse)
                    }
                    updateCwpInfo(microCourseJsonBeanList, microCourseJsonBean!!)
                } else {
                    CommonDialogHelper.getInstance().hideProgress()
                }
            }
        })
        RecordCwpManager.enterCwpRecord(
            localPath, taskType, GsonUtil.toJsonStr(microCourseJsonBean)
        )
    }

    private fun updateCwpInfo(
        microCourseJsonBeanList: MutableList<MicroCourseJsonBean>,
        microCourseJsonBean: MicroCourseJsonBean
    ) {
        // A microCourseId of 0 marks a bean this page just created, and the recording appended
        // last to the list is sent in its place; otherwise the edited bean is sent. A failed save
        // hides the progress dialog and offers the same save again.
        MicroCourseRequestHelper.saveMicroCourseInfo(
            mTopicId,
            if (microCourseJsonBean.microCourseId == 0L) {
                microCourseJsonBeanList[microCourseJsonBeanList.size - 1]
            } else microCourseJsonBean,
            CwpUpdateCallback(microCourseJsonBean, microCourseJsonBeanList, this),
            {
                CommonDialogHelper.getInstance().hideProgress()
                showUpdateFailedDialog(it.msg, microCourseJsonBeanList, microCourseJsonBean)
            }
        )
    }

    private fun showUpdateFailedDialog(
        msg: String?,
        microCourseJsonBeanList: MutableList<MicroCourseJsonBean>,
        microCourseJsonBean: MicroCourseJsonBean
    ) {
        // Cancel does nothing. Retry shows the progress dialog and repeats updateCwpInfo with the
        // same arguments, so the user can keep retrying until a save succeeds.
        CommonDialogHelper.getInstance()
            .setMsgContent(msg)
            .setFirstButtonText("取消")
            .setSecButtonText("<font color=#3684F7>重试</font>")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                }

                override fun secButtonClick() {
                    CommonDialogHelper.getInstance().showProgress()
                    updateCwpInfo(microCourseJsonBeanList, microCourseJsonBean)
                }
            })
            .show(false)
    }

    private fun showRetryUploadDialog(microCourseJsonBean: MicroCourseJsonBean, msg: String?) {
        // Uses the same dialog layout as the save retry, but the retry action is handled by
        // RetryUploadDialogListener with the failed course.
        CommonDialogHelper.getInstance()
            .setMsgContent(msg)
            .setFirstButtonText("取消")
            .setSecButtonText("<font color=#3684F7>重试</font>")
            .setCallBackListener(RetryUploadDialogListener(microCourseJsonBean))
            .show(false)
    }

    private fun getMicCourseList(): MutableList<MicroCourseJsonBean> {
        // Empty until viewWk has loaded courses, so a first new recording is numbered 1.
        val microCourseJsonBeanList = mutableListOf<MicroCourseJsonBean>()
        courseInfoList?.let {
            // A new list is built so that appending in startRecord leaves courseInfoList untouched
            // until the save succeeds. The elements themselves are shared, so the url and duration
            // edits in startRecord are visible through courseInfoList at once.
            if (it.size > 0) {
                microCourseJsonBeanList.addAll(it)
            }
        }
        return microCourseJsonBeanList
    }

    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        // Every branch here first checks that this page is the one shown, because a pager keeps
        // neighbouring pages alive.
        when (action) {
            "send_strokes_success" -> {
                if (!isShownPage()) return
                // A teacher's strokes replace teacherPaintUrl and broadcast tag 1, true when the
                // url is non-empty; a student's strokes replace stuPaintUrl. Both paths then
                // redraw both layers.
                val strokesUrl = obj as String
                if (mIsTeacher) {
                    mQuestionDetailBean!!.teacherPaintUrl = strokesUrl
                    sendQuestionOperateMsg(
                        1,
                        !TextUtils.isEmpty(strokesUrl)
                    )
                } else {
                    mQuestionDetailBean!!.stuPaintUrl = strokesUrl
                }

                mErrorDetailViewGroup?.setStrokesContent(
                    mQuestionDetailBean!!.teacherPaintUrl,
                    mQuestionDetailBean!!.stuPaintUrl
                )
            }

            CommonConstant.START_RECORD_PDF_ACTION -> {
                // Only a file report of type 4 starts a PDF recording.
                val fileInfo = obj as CwpDownloadUnZipManger.DownloadSingleFileInfo
                if (fileInfo.type == 4 && isShownPage()) {
                    startRecord(fileInfo.localPath, "PDF")
                }
            }

            CommonConstant.START_RECORD_CWP_ACTION -> {
                if (!isShownPage()) return
                val fileInfo = obj as CwpEditInfo
                Log.d(TAG, "onMsgEvent: 编辑微课fileInfo：$fileInfo")
                // Records in "COURSE" mode, so startRecord looks up the loaded course whose url
                // equals onlineUrl, then closes the picker.
                startRecord(fileInfo.localPath, "COURSE", fileInfo.onlineUrl)
                selectPlayWkDialogFragment?.dismissAllowingStateLoss()
            }
        }
    }

    // The recording and strokes messages name no question: the page shown is the one they are for,
    // not a neighbour the pager keeps.
    private fun isShownPage(): Boolean {
        val mActivity = activity as ErrorDetailActivity? ?: return false
        // For example, a host at position 1 whose item has topicId 77 matches a page with topic
        // 77. A null list or an out-of-range position gives null, which never equals the id.
        return mActivity.mErrorDetailBeanList?.getOrNull(mActivity.getCurrentPosition())?.topicId == mTopicId
    }

    private fun meIsStudentButIsNotMyQuestion(): Boolean {
        // Always false for a teacher. For a student, a detail that has not loaded gives a null
        // userId, which counts as another user's question unless the current id is also null.
        return !mIsTeacher && mQuestionDetailBean?.userId != UserBasicsBean.mUserId?.toInt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Gives RecordCwpManager null in place of the listener registered in startRecord.
        RecordCwpManager.addRecordFinishListener(null)
        selectPlayWkDialogFragment = null
    }

    //发送本页对特定题目的操作消息（分类 典型 疑问 批改 打回 删除）
    fun sendQuestionOperateMsg(
        operateTag: Int, isSelect: Boolean? = null
    ) {
        // Nothing is sent once the fragment is detached. The first field is true whenever the tag
        // is not 0, which includes a detail that has not loaded.
        val mActivity = activity as ErrorDetailActivity?
        mActivity ?: return

        // Callers use these tags: 0 for typical, 1 for strokes, 3 for doubt, 4 for a category
        // change or removal, and 5 for return or delete.
        val bean = QuestionOperateBean(
            mQuestionDetailBean?.tag != 0,
            mTopicId,
            operateTag,
            isSelect
        )
        ContextMessage.sendMsg("post_question_operate", bean)
    }

    //根据题目ID查找对应的打回消息ID，找不到时返回空串
    private fun getMessageIdByTopicId(currTopicId: Long): String {
        // Compares against the topic id as a string and returns the first match. With no host or
        // no match, it returns an empty string.
        val mActivity = activity as ErrorDetailActivity?
        mActivity?.mReturnMessageBeanList?.forEach {
            if (it.topicId == currTopicId.toString()) {
                return it.messageId.toString()
            }
        }
        return ""
    }

    companion object {
        private const val TAG = "ErrorDetailFragment"
        /**
         * The four lists in the companion run in parallel: entry n is the icon, drop-down icon,
         * background or selected icon for category position or tag index n.
         */
        private val mIconResIdList = arrayListOf(
            R.drawable.shape_category_icon_e14e90,
            R.drawable.shape_category_icon_df9d2e,
            R.drawable.shape_category_icon_b752e9,
            R.drawable.shape_category_icon_41cd53
        )

        /**
         * Indexed by HomeModel.getTagIndex in setButtonVisibility, and only when that index is not
         * -1.
         */
        private val mCategoryDropDownIconResIdList = arrayListOf(
            R.drawable.xialafen,
            R.drawable.xialaju,
            R.drawable.xialazi,
            R.drawable.xialalv
        )

        private val mCategoryBgResIdList = arrayListOf(
            R.drawable.shape_category_icon_e14e90_ripple,
            R.drawable.shape_category_icon_df9d2e_ripple,
            R.drawable.shape_category_icon_b752e9_ripple,
            R.drawable.shape_category_icon_41cd53_ripple
        )

        private val mCategorySelectedIconResIdList = arrayListOf(
            R.drawable.daxuanzhongfen,
            R.drawable.daxuanzhongju,
            R.drawable.daxuanzhongzi,
            R.drawable.daxuanzhonglv
        )

        /**
         * Writes the four keys that getBundleData reads back, so the page state and ids survive
         * re-creation through the arguments Bundle.
         */
        fun newInstance(
            questionState: Int,
            answerRoomId: Long,
            taskId: Long,
            topicId: Long
        ): ErrorDetailFragment {
            val args = Bundle().apply {
                putInt("question_state", questionState)
                putLong("answerRoomId", answerRoomId)
                putLong("taskId", taskId)
                putLong("topicId", topicId)
            }
            val fragment = ErrorDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
