/*
 * Runs one room screen: it loads the room's latest task, then that task's topics, and draws
 * category tiles plus a grid of uncategorised topics. The role flags isStu and isHistory are fixed
 * when the activity is created; they decide which actions appear and which mode child screens open
 * in. curTaskId ties the requests together, so setTask must run before topic, upload or edit
 * requests point at a real task. RoomViewModel's stateChange, child activity results and
 * ACTION_REFRESH_TASK_LIST events all lead back into showTask, showTopics or getTopicList.
 */
package com.xh.wronganswer.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.bean.ErrorDetailBean
import com.xh.wronganswer.errordetail.ui.CategoryDetailsListActivity
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswer.errordetail.ui.PreviewReturnActivity
import com.xh.wronganswer.errordetail.viewmodel.ReturnMessageBean
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.home.model.ResTags
import com.xh.wronganswer.home.model.ResTopic
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.home.model.TaskInfo
import com.xh.wronganswer.setting.RoomSettingActivity
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswer.utils.openActivity
import com.xh.wronganswermodule.R
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 答疑室：最近的任务，按分类（标签）分组的题目与未分类的题目。教师发布、修改、切换、开关任务，分类，传题；
 * 学生交题、删除自己的题。Started with "info" (ResRooms.Data) and CommonConstant.ROOM_STATUS (a
 * RoomStatus ordinal; HISTORY only views).
 */
class RoomActivity : FrameActivity() {
    /**
     * Copied from info.qaRoomId in initView and sent with every request.
     */
    var roomId: Long = 0
    /** 0 until the room's task is known. */
    var curTaskId: Int = 0
    lateinit var info: ResRooms.Data
    /** The student and the topic type the list is narrowed to; null for all. */
    var stuId: Int? = null
    var type: Int? = null
    /**
     * Holds the last successful topic response; the student and type pickers build their entries
     * from it.
     */
    var topicData: ResTopic.Data? = null
    /**
     * Taken from topicData on each load; showTopics draws tiles from this list, not from
     * topicData.
     */
    var tags: ArrayList<ResTags.Data>? = null
    lateinit var adapter: TopicAdapter

    /**
     * Holds the task currently shown, so the open/close button and the category tiles can read its
     * status, live flag and end time.
     */
    private var task: TaskInfo? = null
    /**
     * In the student picker, index 0 is the "all students" entry, so the nth student of the
     * response sits at index n+1. The type picker has no such entry.
     */
    private var stuSelectedIndex = 0
    private var subjectSelectedIndex = 0
    private lateinit var vm: RoomViewModel
    /**
     * Formats month and day without padding, the weekday in the default locale, then 24-hour time.
     */
    private val format = SimpleDateFormat("M月d日EHH:mm")
    /**
     * Read once when the activity is built, so a role change later is not seen by this screen.
     */
    private val isStu = UserRoleConfig.isStu()
    /**
     * Lazy because intent is not yet set while fields are initialised. A missing extra gives -1,
     * which counts as not history.
     */
    private val isHistory by lazy {
        intent.getIntExtra(CommonConstant.ROOM_STATUS, -1) == CommonConstant.RoomStatus.HISTORY.ordinal
    }

    override fun getLayoutResId() = R.layout.activity_room

    override fun initView() {
        super.initView()
        // A missing "info" extra crashes here at start.
        info = intent.getParcelableExtra("info")!!
        roomId = info.qaRoomId
        vm = ViewModelProvider(this, defaultViewModelProviderFactory).get(RoomViewModel::class.java)
        findViewById<TextView>(R.id.tvTitle).text = info.name
        findViewById<TextView>(R.id.tvBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSetting).setOnClickListener {
            // The owner edits the room; other teachers, students and past rooms only view it.
            val status = when {
                isHistory -> CommonConstant.RoomStatus.HISTORY
                isStu -> CommonConstant.RoomStatus.STU_VIEW
                // Compared as text because the signed-in id is held as a String.
                info.teacherId.toString() == UserBasicsBean.mUserId -> CommonConstant.RoomStatus.UPDATE
                else -> CommonConstant.RoomStatus.TEA_VIEW
            }
            startActivity(Intent(this, RoomSettingActivity::class.java)
                .putExtra(CommonConstant.ROOM_ID, roomId).putExtra(CommonConstant.ROOM_STATUS, status.ordinal))
        }
        // Task management and classification are offered only to teachers, and only outside
        // history mode.
        val teacherActions = !isStu && !isHistory
        listOf(R.id.tvCreateTask, R.id.tvEditTask, R.id.tvOpenTask, R.id.tvClassify).forEach {
            findViewById<View>(it).isVisible = teacherActions
        }
        findViewById<View>(R.id.tvStudent).isVisible = !isStu
        findViewById<TextView>(R.id.tvUpload).apply {
            isVisible = !isHistory
            text = if (isStu) "交题" else "传题"
            // Before uploading, a student asks how many topics it has submitted and a teacher how
            // many uploads remain; the handler passed along receives the reply.
            setOnClickListener {
                if (isStu) {
                    HomeModel.getSubmitNum(roomId, curTaskId.toLong(), SubmitHandler(this@RoomActivity))
                } else {
                    vm.getRemainUploadNum(roomId, curTaskId.toLong(), RemainUploadHandler(this@RoomActivity))
                }
            }
        }

        adapter = TopicAdapter()
        findViewById<RecyclerView>(R.id.rvTopics).apply {
            // Lays out four topic thumbnails per row.
            layoutManager = GridLayoutManager(this@RoomActivity, 4)
            adapter = this@RoomActivity.adapter
        }
        // Only the delete button reports child clicks; TopicAdapter hides it except on the
        // student's own topics outside history mode.
        adapter.addChildClickViewIds(R.id.tvDelete)
        // The position is sent along so the view model's reply can remove that row by deleteIndex
        // without reloading.
        adapter.setOnItemChildClickListener { _, _, position ->
            vm.deleteTopic(position, roomId, curTaskId.toLong(), adapter.data[position].id)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // Opening a corrected topic reads its correction.
            if (item.unreadMessageRes?.any(ReadMsgFilter) == true) {
                HomeModel.markRead(listOf(6), roomId, curTaskId.toLong(), item.id, onSuccess = ItemReadHandler(item, this, position))
            }
            // The detail screen opens at once, without waiting for the mark-read reply.
            openDetail(position)
        }
        // A pull reloads the topics only, not the task.
        findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener { getTopicList() }

        findViewById<TextView>(R.id.tvStudent).setOnClickListener {
            val list = topicData?.stuTopicNumRes ?: listOf()
            // Entry 0 has an empty id and the sum of all counts; for example, students with 3 and
            // 4 topics give 7.
            val items = mutableListOf(SelectItem("", "全部学生  ${list.sumOf { it.topicNum }}"))
            list.mapTo(items) { SelectItem(it.id.toString(), "${it.name}  ${it.topicNum}") }
            // getOrNull guards against a stored index that no longer fits a shorter list.
            items.getOrNull(stuSelectedIndex)?.selected = true
            SelectListPopWindow(this, items, stuSelectedIndex).apply {
                onItemClick = StudentSelectedHandler(this@RoomActivity)
            }.showAsDropDown(it)
        }
        findViewById<TextView>(R.id.tvSubject).setOnClickListener {
            val items = (topicData?.typeTopicNumRes ?: listOf()).mapIndexed { index, type ->
                SelectItem(type.id.toString(), "${type.name}  ${type.topicNum}", index == subjectSelectedIndex)
            }
            // When the response has no types, the picker does not open.
            if (items.isEmpty()) return@setOnClickListener
            SelectListPopWindow(this, items.toMutableList(), subjectSelectedIndex).apply {
                onItemClick = SubjectSelectedHandler(this@RoomActivity)
            }.showAsDropDown(it)
        }
        findViewById<TextView>(R.id.tvSwitchTask).setOnClickListener {
            // The dialog gets the current task id and the room; the picked task comes back through
            // TaskInfoHandler.
            SwitchTaskFragment(curTaskId, roomId).apply {
                onSelectTask = TaskInfoHandler(this@RoomActivity)
            }.show(supportFragmentManager, "SwitchTaskFragment")
        }
        findViewById<TextView>(R.id.tvCreateTask).setOnClickListener {
            openActivity(CreateTaskActivity::class.java, Bundle().apply { putParcelable("info", info) }, REQUEST_CREATE_TASK)
        }
        // Editing differs from creating only by the taskId extra and its request code, which picks
        // the follow-up in onActivityResult.
        findViewById<TextView>(R.id.tvEditTask).setOnClickListener {
            openActivity(CreateTaskActivity::class.java, Bundle().apply {
                putParcelable("info", info)
                putInt("taskId", curTaskId)
            }, REQUEST_EDIT_TASK)
        }
        findViewById<TextView>(R.id.tvOpenTask).setOnClickListener {
            // Does nothing until a task has been shown.
            val task = task ?: return@setOnClickListener
            // Status 0 counts as open. A status of 1 therefore sends open=true and becomes 0 on
            // success.
            val open = task.status != 0
            HomeModel.openOrCloseTask(open, task.taskId.toLong()) {
                // The local status flips only in the success callback and is then redrawn, so the
                // button label follows the server.
                task.status = if (open) 0 else 1
                showTask(task)
            }
        }
        // The handler object is itself called with the clicked view.
        findViewById<TextView>(R.id.tvClassify).setOnClickListener { UnclassifiedTopicsHandler(this)(it) }

        vm.stateChange.observe(this) {
            // Only the first matching flag is handled per state, in this order. For example, a
            // state with both refreshTag and refreshTopic only redraws from the current tags.
            when {
                it.close -> finish()
                it.refreshRoomInfo -> findViewById<TextView>(R.id.tvTitle).text = it.roomName
                // A renamed category is renamed in place in the shared tag list.
                it.refreshTag -> showTopics()
                it.refreshTopic || it.refreshOneTopic || it.doSubmit -> getTopicList()
                // A null taskInfo changes nothing.
                it.refreshTaskInfo -> it.taskInfo?.let { info -> showTask(info) }
                it.doDelete && it.deleteTopicSuccess -> {
                    // Removes the row at the index captured at tap time, then recounts the
                    // uncategorised label from the adapter.
                    adapter.removeAt(it.deleteIndex)
                    findViewById<TextView>(R.id.tvUnclassified).text = "未分类${adapter.data.size}题"
                }
            }
        }
        // Loading the latest task also loads its topics, through setTask.
        getLastTask()
    }

    private fun getLastTask() {
        findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = true
        // On failure the room is shown as having no task.
        HomeModel.getLastTask(roomId, { setTask(it) }, {
            findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            findViewById<View>(R.id.llTask).isVisible = false
            findViewById<View>(R.id.tvEmpty).isVisible = true
        })
    }

    /** Shows [info] as the room's task, with its topics. */
    fun setTask(info: TaskInfo) {
        // curTaskId is set before getTopicList, so the topic request targets this task.
        curTaskId = info.taskId
        showTask(info)
        getTopicList()
    }

    private fun showTask(info: TaskInfo) {
        // Replaced on every call, including after open/close and edits, so later reads of task
        // stay current.
        task = info
        findViewById<View>(R.id.llTask).isVisible = true
        findViewById<View>(R.id.tvEmpty).isVisible = false
        // A live value of 0 means no live session. liveTime and submitEndTime are epoch
        // milliseconds, as Date expects.
        val live = if (info.live != 0) "  直播 ${format.format(Date(info.liveTime))}" else ""
        val closed = if (info.status != 0) "  已关闭" else ""
        findViewById<TextView>(R.id.tvTaskInfo).text =
            "截止 ${format.format(Date(info.submitEndTime))}  每人${info.questionNum}题$live$closed"
        findViewById<TextView>(R.id.tvTaskDesc).text = info.desc
        // A non-zero status reads as closed, and the button then offers to reopen the task.
        findViewById<TextView>(R.id.tvOpenTask).text = if (info.status != 0) "开启任务" else "关闭任务"
    }

    /** The topics, and for a student the note of questions returned by the teacher, as the server holds them. */
    fun getTopicList() {
        // The returned-question note loads alongside the topic list; the two requests do not wait
        // for each other.
        if (isStu) {
            // Asks for the first page of up to 100 messages of type "5" for this room, task and
            // user; mUserId must parse as an Int.
            val request = GetMessageReqBean(0, 100, "5", roomId, 0, curTaskId.toLong(), UserBasicsBean.mUserId!!.toInt())
            vm.startGetReturnMessage(request) { list ->
                findViewById<TextView>(R.id.tvReturnMsg).apply {
                    text = "${list.size}道题被老师打回"
                    isVisible = list.isNotEmpty()
                    // The returned questions, one a page; each message's contentJson names its topic.
                    setOnClickListener {
                        // optString gives an empty id when contentJson has no topicId; contentJson
                        // that is not valid JSON throws a JSONException here.
                        val beans = list.map { ReturnMessageBean(JSONObject(it.contentJson).optString("topicId"), it.id) }
                        openActivity(PreviewReturnActivity::class.java, Bundle().apply {
                            putLong("answerRoomId", roomId)
                            putLong("taskId", curTaskId.toLong())
                            putParcelableArrayList(PreviewReturnActivity.RETURN_MESSAGE_BEAN_LIST, ArrayList(beans))
                        })
                    }
                }
            }
        }
        HomeModel.getTopicList(roomId, curTaskId, stuId, type, { res ->
            findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            // A non-200 code keeps the previous data and only shows the message.
            if (res.code != 200) {
                ToastUtils.showShort(res.msg)
                return@getTopicList
            }
            topicData = res.data
            tags = res.data.taskTagRes
            showTopics()
        }, {
            findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            ToastUtils.showShort(it.msg)
        })
    }

    /** The category tiles with their counts and unread badges, and the topics of no category. */
    private fun showTopics() {
        val llCategory = findViewById<LinearLayout>(R.id.llCategory)
        // Tiles are rebuilt from scratch each time, so repeated calls never duplicate them.
        llCategory.removeAllViews()
        tags?.forEachIndexed { index, tag ->
            val tile = layoutInflater.inflate(R.layout.item_room_category, llCategory, false)
            tile.findViewById<TextView>(R.id.tvCategory).apply {
                text = tag.name
                // The background follows the tile's position, so a category's colour changes when
                // the order changes.
                setBackgroundResource(HomeModel.getCategoryBgId(index))
            }
            tile.findViewById<TextView>(R.id.tvNum).text = "${tag.topicNum}题"
            tile.setOnClickListener {
                openActivity(CategoryDetailsListActivity::class.java, Bundle().apply {
                    putLong("answerRoomId", roomId)
                    putLong("taskId", curTaskId.toLong())
                    putInt(CategoryDetailsListActivity.TAG_ID, tag.id)
                    putBoolean(ErrorDetailActivity.HAVE_LIVE, task?.live == 1)
                    // The task's end time travels under the "LiveName" key, as everywhere else.
                    putLong(ErrorDetailActivity.LIVE_NAME, task?.submitEndTime ?: 0L)
                    // The room status is passed on unchanged (-1 when absent), so history mode
                    // carries into the category screen.
                    putInt(CommonConstant.ROOM_STATUS, intent.getIntExtra(CommonConstant.ROOM_STATUS, -1))
                })
            }
            tile.findViewById<TextView>(R.id.tvUnread).apply {
                text = tag.unreadNum.toString()
                isVisible = tag.unreadNum > 0
            }
            llCategory.addView(tile)
        }
        // Before any response arrives, an empty list is shown.
        val list = topicData?.noTagTopicInfoRes ?: arrayListOf()
        // setNewInstance uses this list object as the adapter's data rather than copying it.
        adapter.setNewInstance(list)
        findViewById<TextView>(R.id.tvUnclassified).text = "未分类${list.size}题"
    }

    /** The uncategorized topics, from the one at [position]: a teacher classifies them, a student views them. */
    private fun openDetail(position: Int) {
        // The whole uncategorised list goes along so the detail screen can page through it,
        // starting at position; a null topicUrl becomes "".
        val beans = adapter.data.map { ErrorDetailBean(roomId, curTaskId.toLong(), it.id, it.userId, it.userName, it.topicUrl ?: "") }
        openActivity(ErrorDetailActivity::class.java, Bundle().apply {
            putInt(ErrorDetailActivity.QUESTION_STATE,
                if (isStu) ErrorDetailActivity.UNCATEGORIZED_STU_WATCH else ErrorDetailActivity.UNCATEGORIZED_TEA_CATEGORY)
            putInt(CommonConstant.ROOM_STATUS, intent.getIntExtra(CommonConstant.ROOM_STATUS, -1))
            putInt(ErrorDetailActivity.CURR_POSITION, position)
            putParcelableArrayList(ErrorDetailActivity.ERROR_DETAIL_BEAN_LIST, ArrayList(beans))
        })
    }

    /**
     * Remembered so the next student picker opens with this entry marked.
     */
    fun setStuSelectedIndex(index: Int) {
        stuSelectedIndex = index
    }

    /**
     * Remembered so the next type picker opens with this entry marked.
     */
    fun setSubjectSelectedIndex(index: Int) {
        subjectSelectedIndex = index
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        // A message of a topic was read elsewhere: (topic id, message type).
        if (action == CommonConstant.ACTION_REFRESH_TASK_LIST) {
            // The cast is unchecked: a wrong payload fails with ClassCastException only when
            // pair.first or pair.second is read as Long or Int.
            val pair = obj as Pair<Long, Int>
            val index = adapter.data.indexOfFirst { it.id == pair.first }
            // A topic missing from the grid may sit in a category, so the whole list reloads to
            // refresh counts and badges.
            if (index < 0) {
                getTopicList()
            } else {
                // Otherwise only the messages MsgTypeFilter picks for this pair are removed, and
                // that row alone is redrawn.
                adapter.data[index].unreadMessageRes?.removeAll(MsgTypeFilter(pair))
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen changes nothing.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // A new task is the room's latest.
            REQUEST_CREATE_TASK -> getLastTask()
            REQUEST_CLASSIFY -> getTopicList()
            // After an edit only the task header is fetched again; the answer arrives through
            // refreshTaskInfo.
            REQUEST_EDIT_TASK -> vm.getTaskInfo(roomId, curTaskId.toLong())
        }
    }

    /**
     * Declared inner so convert can read isStu and isHistory from the activity.
     */
    inner class TopicAdapter : BaseQuickAdapter<ResTopic.TopicInfo, BaseViewHolder>(R.layout.item_room_topic) {
        override fun convert(holder: BaseViewHolder, item: ResTopic.TopicInfo) {
            SmartGlideUtil.loadImage(item.topicUrl ?: "", holder.getView<ImageView>(R.id.ivPic), ImageView.ScaleType.CENTER_CROP)
            // Ownership is decided by comparing the topic's user id as text with the signed-in id.
            val mine = item.userId.toString() == UserBasicsBean.mUserId
            holder.setText(R.id.tvName, if (mine) "我的" else item.userName)
            // The badge stays visible while any unread message remains, so the read event's
            // removal hides it once the list empties.
            holder.setGone(R.id.tvUnread, item.unreadMessageRes.isNullOrEmpty())
            // The delete button shows only on a student's own topic outside history mode.
            holder.setGone(R.id.tvDelete, !(isStu && mine && !isHistory))
        }
    }

    companion object {
        /**
         * The request codes need only be distinct within this activity.
         */
        const val REQUEST_CREATE_TASK = 1
        /** UnclassifiedTopicsHandler's request code. */
        const val REQUEST_CLASSIFY = 2
        const val REQUEST_EDIT_TASK = 3
    }
}
