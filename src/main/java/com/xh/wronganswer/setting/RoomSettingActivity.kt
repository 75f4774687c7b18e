/*
 * Drives a room settings screen in five modes read from the launching intent: creating a room,
 * editing an owned room, and read-only teacher, student and history views. initView registers
 * observers on RoomSettingViewModel first, then initRoomStatus enables fields and click handlers
 * for the mode; member list and basic info are fetched only for a positive room id. In UPDATE mode
 * each edit goes through a dialog or the subject picker into updateRoom, which sends a modified
 * copy of createOrUpdateRoomReqBean; the success observer adopts it and updateBasicInfo redraws
 * the one field named by currentUpdateType. In CREATE mode createRoom validates the form through
 * checkArgInvalid and sends the bean with room id 0. On destroy, if an accepted edit or a member
 * message set isRoomSettingUpdate, the final bean is broadcast through ContextMessage.
 */
package com.xh.wronganswer.setting

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.xh.common.base.BaseActivity
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.CommonConstant.ACTION_ROOM_DISMISS
import com.xh.wronganswer.base.CommonConstant.ACTION_ROOM_MEMBER_UPDATE
import com.xh.wronganswer.base.CommonConstant.ACTION_ROOM_SETTING_UPDATE
import com.xh.wronganswer.base.CommonConstant.ROOM_ID
import com.xh.wronganswer.base.CommonConstant.ROOM_STATUS
import com.xh.wronganswer.base.CommonConstant.RoomStatus
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.home.SelectSubjectFragment
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.home.model.SubjectInfo
import com.xh.wronganswer.setting.bean.CreateOrUpdateRoomReqBean
import com.xh.wronganswer.setting.dialog.UpdateInfoDialog
import com.xh.wronganswer.setting.viewmodle.RoomSettingViewModel
import com.xh.wronganswer.setting.weiget.RoomMemberGroup
import com.xh.wronganswer.view.alpha.AlphaConstraintLayout
import com.xh.wronganswer.view.alpha.AlphaEditText
import com.xh.wronganswer.view.alpha.AlphaTextView
import com.xh.wronganswermodule.R

/**
 * One onClick serves every view registered with setOnClickListener(this), so the mode set in
 * initRoomStatus decides which branches can ever run.
 */
class RoomSettingActivity : FrameActivity(), View.OnClickListener {
    /**
     * Assigned at the top of initView, before any observer, listener or retry dialog can reach it.
     */
    lateinit var roomSettingViewModel: RoomSettingViewModel
    /**
     * Stays 0 when the intent carries no ROOM_ID; fetches are then skipped and createRoom sends 0
     * as the room id.
     */
    private var roomId: Long = 0L
    /**
     * Read only in onDestroy; set by accepted updates and member messages, and cleared after a
     * dismiss so no settings broadcast follows the dismiss message.
     */
    private var isRoomSettingUpdate = false
    /**
     * Kept as the enum ordinal, so every check compares it against RoomStatus.X.ordinal; CREATE is
     * used when the intent has no ROOM_STATUS.
     */
    private var roomStatus = RoomStatus.CREATE.ordinal
    /**
     * Held so the success observer can close the dialog once the server accepts the edit; cleared
     * after closing and in onDestroy.
     */
    private var updateRoomInfoDialog: UpdateInfoDialog? = null
    /**
     * Set by updateRoom before each request and read back by updateBasicInfo in both the success
     * and failure observers to pick which field to redraw.
     */
    private var currentUpdateType = TYPE_NAME
    /**
     * Starts with zero and empty values; CREATE fills it from the form and picker, while the other
     * modes replace it with the bean from roomInfoSuccess.
     */
    private var createOrUpdateRoomReqBean = CreateOrUpdateRoomReqBean(
        0, "", "", "", 0, null, 0, 0L, "", 0L, "", 0, 0, "", "", 0, "", 0, 0, ""
    )

    /**
     * A new picker is made on every subject click and dropped after its confirm callback runs.
     */
    private var selectSubjectFragment: SelectSubjectFragment? = null
    /**
     * The last confirmed selection, handed back to the picker in every case except an owner
     * teacher in UPDATE mode, so the picker reopens with the previous choice; the lists start
     * empty so they can be cleared and appended to.
     */
    private var selectInfo: SubjectInfo = SubjectInfo().apply {
        subjectList = arrayListOf()
        stageList = arrayListOf()
        gradeList = arrayListOf()
        bookList = arrayListOf()
    }

    /**
     * Filled by the member list observer when a student finds their own user id; it stays 0 if no
     * member matches, and it is the value exitRoom sends.
     */
    private var currentStuMemberId: Long = 0 // 默认成员id,学生时使用

    override fun getLayoutResId(): Int {
        return R.layout.activity_room_setting_layout
    }

    override fun initView() {
        super.initView()
        // The view model comes from the activity-scoped provider, so its LiveData lives as long as
        // this activity.
        roomSettingViewModel = getActivityViewModelProvider(this).get(RoomSettingViewModel::class.java)
        roomId = intent.getLongExtra(ROOM_ID, 0L)
        roomStatus = intent.getIntExtra(ROOM_STATUS, RoomStatus.CREATE.ordinal)
        HLog.d("www", "111获取的roomId：$roomId, roomStatus: $roomStatus")
        // A room id of 0 or less means there is nothing to load, which is the CREATE case.
        if (roomId > 0) {
            //初始化成员信息
            roomSettingViewModel.getRoomMemberList(roomId)
            // 初始化基本信息
            roomSettingViewModel.getRoomBasicInfo(roomId)
        }

        // In CREATE the screen closes on success; in UPDATE the echoed bean becomes the field
        // before updateBasicInfo reads it, and the flag makes onDestroy broadcast it. The other
        // modes send no updates, so nothing happens for them.
        roomSettingViewModel.createOrUpdateSuccess.observe(this) {
            if (roomStatus == RoomStatus.CREATE.ordinal) {
                ToastUtils.showLongSafe("创建成功")
                finish()
            } else if (roomStatus == RoomStatus.UPDATE.ordinal) {
                ToastUtils.showLongSafe("更新成功")
                createOrUpdateRoomReqBean = it
                isRoomSettingUpdate = true
                updateBasicInfo()
                updateRoomInfoDialog?.close()
                updateRoomInfoDialog = null
            }
        }

        // In CREATE nothing is redrawn, so the form keeps what the user typed.
        roomSettingViewModel.createOrUpdateFailed.observe(this) {
            ToastUtils.showLongSafe(it)
            // A refused edit is redrawn from the unchanged bean, e.g. the join mode radio buttons.
            if (roomStatus == RoomStatus.UPDATE.ordinal) updateBasicInfo()
        }

        //更新成员列表
        roomSettingViewModel.memberSuccess.observe(this) {
            // The panel is shown before the guard, so a later successful reload brings it back
            // after memberFailed hid it.
            findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.VISIBLE
            // The list is only drawn for an existing room outside CREATE mode.
            if (roomId <= 0 || roomStatus == RoomStatus.CREATE.ordinal) return@observe
            findViewById<RoomMemberGroup>(R.id.memberLl).initMemberInfo(it)
            findViewById<AlphaTextView>(R.id.roomNumTv).text = "${it.size}人"
            // A student's own member id is found by matching the logged-in user id; the first
            // match wins, and return@observe ends the whole observer, which is safe only because
            // nothing follows the loop.
            if (UserRoleConfig.isStu()) {
                it.forEachIndexed { _, member ->
                    if (UserBasicsBean.mUserId!!.toLong() == member.userId) {
                        currentStuMemberId = member.memberId
                        Log.d("RoomSettingActivity", "initView: 学生的成员memberId：$currentStuMemberId")
                        return@observe
                    }
                }
            }
        }

        // Hides the member panel and offers the error dialog with type 0, whose retry reloads the
        // member list.
        roomSettingViewModel.memberFailed.observe(this) {
            findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.GONE
            ToastUtils.showLongSafe(it)
            showErrorDialog(it, 0)
        }
        // 解散房间成功回调
        roomSettingViewModel.dismissRoomSuccess.observe(this) {
            // The toast text follows the user's role, since the same success signal ends both a
            // teacher's dismiss and a student's exit.
            if (UserRoleConfig.isStu()) {
                ToastUtils.showLongSafe("退出成功！")
            } else {
                ToastUtils.showLongSafe("解散成功！")
            }
            // Cleared so onDestroy does not broadcast settings for a room that is gone;
            // ACTION_ROOM_DISMISS with the room id is sent instead.
            isRoomSettingUpdate = false
            ContextMessage.sendMsg(ACTION_ROOM_DISMISS, roomId)
            finish()
        }
        // 解散房间失败回调
        roomSettingViewModel.dismissRoomFailed.observe(this) {
            ToastUtils.showLongSafe(it)
        }

        //更新基本信息
        roomSettingViewModel.roomInfoSuccess.observe(this) {
            createOrUpdateRoomReqBean = it
            // Only in UPDATE mode, where the current user owns the room, is the fetched room info
            // filled in with the current user as teacher and owner; other viewers keep the room's.
            if (roomStatus == RoomStatus.UPDATE.ordinal) {
                createOrUpdateRoomReqBean.teacherId = UserBasicsBean.mUserId!!.toLong()
                createOrUpdateRoomReqBean.teacherName = UserBasicsBean.userName
                createOrUpdateRoomReqBean.ownerAvatar = UserBasicsBean.avator
                createOrUpdateRoomReqBean.ownerName = UserBasicsBean.userName
            }
            // initBasicInfo redraws every field, unlike updateBasicInfo, which redraws one.
            initBasicInfo()
        }

        // Type 1 makes the error dialog's retry reload the basic info instead of the member list.
        roomSettingViewModel.roomInfoFailed.observe(this) {
            ToastUtils.showLongSafe(it)
            showErrorDialog(it, 1)
        }

        //返回
        findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        // initRoomStatus must run before initLimit and after the observers, so mode-specific
        // listeners exist before any fetched data arrives.
        initRoomStatus()
        initLimit()

        // 设置邀请学生
        var settingInvitationStuTv = findViewById<AlphaTextView>(R.id.settingInvitationStuTv)
        // The view may be absent from the layout, so the whole invitation setup is skipped when it
        // is null. The entry and its divider are visible only in UPDATE mode.
        if (settingInvitationStuTv != null) {
            settingInvitationStuTv.visibility =
                if (roomStatus == RoomStatus.UPDATE.ordinal) View.VISIBLE else View.GONE
            findViewById<View>(R.id.splitView5).visibility =
                if (roomStatus == RoomStatus.UPDATE.ordinal) View.VISIBLE else View.GONE
            settingInvitationStuTv.setOnClickListener {
                // Uses the same fast-tap and network guards as onClick, then launches the
                // invitation screen with this activity's own intent, after adding the room id.
                if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                    return@setOnClickListener
                }
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return@setOnClickListener
                }
                intent.putExtra(ROOM_ID, roomId)
                BaseActivity.intentLauncher(this, InvitationStuActivity::class.java, intent)
            }
        }
    }

    /**
     * Clamps the student count while typing to the range 1 to 99 that checkArgInvalid also
     * enforces. Each setText triggers afterTextChanged again, but the written value ("1" or "99")
     * is already in range, so the second pass only moves the cursor.
     */
    private fun initLimit() {
        findViewById<AlphaEditText>(R.id.stuNumEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(arg0: Editable) {
                val numString = findViewById<AlphaEditText>(R.id.stuNumEt).text.toString()
                // An empty field is left alone so the user can clear it and retype;
                // checkArgInvalid reports an empty count on save.
                if (!TextUtils.isEmpty(numString)) {
                    // Digits too many for a Long are a count over 99 as well.
                    val num = numString.toLongOrNull() ?: Long.MAX_VALUE
                    // Example: typing "0" gives num 0, so the text becomes "1"; typing "150" gives
                    // num 150, so it becomes "99"; text that does not parse as a Long counts as
                    // Long.MAX_VALUE and also becomes "99".
                    if (num <= 0) {
                        findViewById<AlphaEditText>(R.id.stuNumEt).setText("1")
                        ToastUtils.showShort("最少1个学生")
                    }
                    if (num > 99) {
                        findViewById<AlphaEditText>(R.id.stuNumEt).setText("99")
                        ToastUtils.showShort("最多99个学生")
                    }
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // text.
                    findViewById<AlphaEditText>(R.id.stuNumEt).setSelection(findViewById<AlphaEditText>(R.id.stuNumEt).text!!.length)
                }
            }
        })
    }

    /**
     * The first button leaves the screen. The second repeats the failed request, picked by type: 0
     * reloads the member list, any other value reloads the basic info.
     */
    private fun showErrorDialog(content: String, type: Int) {
        CommonDialogHelper.getInstance().setMsgContent(content).setFirstButtonText("退出")
            .setSecButtonText("<font color=#3684F7>重试</font>").setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    finish()
                }

                override fun secButtonClick() {
                    // 0 重试成员列表，其他重试基本信息
                    if (type == 0) {
                        roomSettingViewModel.getRoomMemberList(roomId)
                    } else {
                        roomSettingViewModel.getRoomBasicInfo(roomId)
                    }
                }
            }).show(false)
    }

    /**
     * Fills every field from createOrUpdateRoomReqBean after basic info loads.
     */
    private fun initBasicInfo() {
        findViewById<AlphaEditText>(R.id.roomNameEt).setText(createOrUpdateRoomReqBean.name)
        // A student sees the placeholder text for an empty description; teachers see the empty
        // value, so UPDATE edits start from the real text.
        if (createOrUpdateRoomReqBean.description.isNullOrEmpty() && UserRoleConfig.isStu()) {
            findViewById<AlphaEditText>(R.id.roomDescEt).setText("无")
        } else {
            findViewById<AlphaEditText>(R.id.roomDescEt).setText(createOrUpdateRoomReqBean.description)
        }
        // In the three read-only modes stuNumEt is hidden, so the count goes into the plain text
        // view instead.
        if (roomStatus == RoomStatus.STU_VIEW.ordinal || roomStatus == RoomStatus.TEA_VIEW.ordinal || roomStatus == RoomStatus.HISTORY.ordinal) {
            findViewById<TextView>(R.id.stuNumTv).text = createOrUpdateRoomReqBean.stuCapacity.toString()
        } else {
            findViewById<AlphaEditText>(R.id.stuNumEt).setText(createOrUpdateRoomReqBean.stuCapacity.toString())
        }
        // publicTag 1 checks the open button and 0 checks the closed one; any other value leaves
        // both unchecked, and joinModeTv then shows the not-public text.
        findViewById<RadioButton>(R.id.roomOpenRb).isChecked = createOrUpdateRoomReqBean.publicTag == 1
        findViewById<RadioButton>(R.id.roomCloseRb).isChecked = createOrUpdateRoomReqBean.publicTag == 0
        findViewById<TextView>(R.id.joinModeTv).text =
            if (findViewById<RadioButton>(R.id.roomOpenRb).isChecked) "公开" else "不公开"
        // Joins the non-empty names in the order subject, stage, term, book version, with "/"
        // before each name after the subject. Example: subject "Math", empty stage, term "T1" and
        // book version "B" give "Math/T1/B".
        val subjectStr = StringBuilder()
        if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.subjectName)) subjectStr.append(createOrUpdateRoomReqBean.subjectName)
        if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.stageName)) {
            subjectStr.append("/")
            subjectStr.append(createOrUpdateRoomReqBean.stageName)
        }
        if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.termName)) {
            subjectStr.append("/")
            subjectStr.append(createOrUpdateRoomReqBean.termName)
        }
        if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.bookVersionName)) {
            subjectStr.append("/")
            subjectStr.append(createOrUpdateRoomReqBean.bookVersionName)
        }
        findViewById<AlphaTextView>(R.id.subjectTv).text = subjectStr
        // The same color is applied after a pick in setSubjectInfo, so loaded and picked values
        // look alike.
        findViewById<AlphaTextView>(R.id.subjectTv).setTextColor(getColor(R.color.color_333333))
    }

    /**
     * Redraws only the field named by currentUpdateType from the current bean. On success the bean
     * holds the accepted value; on failure it still holds the old one, so the user's rejected
     * input is replaced.
     */
    private fun updateBasicInfo() {
        when (currentUpdateType) {
            TYPE_NAME -> findViewById<AlphaEditText>(R.id.roomNameEt).setText(createOrUpdateRoomReqBean.name)
            TYPE_STU_NUM -> findViewById<AlphaEditText>(R.id.stuNumEt).setText(createOrUpdateRoomReqBean.stuCapacity.toString())
            TYPE_DESC -> findViewById<AlphaEditText>(R.id.roomDescEt).setText(createOrUpdateRoomReqBean.description)
            TYPE_JOIN_MODE -> {
                // These programmatic isChecked changes reach the radio group's listener, but the
                // isPressed check there keeps them from sending another update.
                findViewById<RadioButton>(R.id.roomOpenRb).isChecked = createOrUpdateRoomReqBean.publicTag == 1
                findViewById<RadioButton>(R.id.roomCloseRb).isChecked = createOrUpdateRoomReqBean.publicTag == 0
            }
            TYPE_SUBJECT -> {
                // Builds the same "/"-joined subject text as initBasicInfo.
                val subjectStr = StringBuilder()
                if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.subjectName)) subjectStr.append(createOrUpdateRoomReqBean.subjectName)
                if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.stageName)) {
                    subjectStr.append("/")
                    subjectStr.append(createOrUpdateRoomReqBean.stageName)
                }
                if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.termName)) {
                    subjectStr.append("/")
                    subjectStr.append(createOrUpdateRoomReqBean.termName)
                }
                if (!TextUtils.isEmpty(createOrUpdateRoomReqBean.bookVersionName)) {
                    subjectStr.append("/")
                    subjectStr.append(createOrUpdateRoomReqBean.bookVersionName)
                }
                findViewById<AlphaTextView>(R.id.subjectTv).text = subjectStr
            }
        }
    }

    /**
     * Sets the title, enabled and visible views, and click targets for each mode; a mode value
     * that matches no branch leaves the layout as inflated.
     */
    private fun initRoomStatus() {
        when (roomStatus) {
            // CREATE: every input is editable in place, and only the subject picker and save
            // button take clicks; the member panel and exit button are hidden.
            RoomStatus.CREATE.ordinal -> {
                findViewById<TextView>(R.id.roomTitleTv).text = getText(R.string.room_setting_create_room)
                findViewById<AlphaEditText>(R.id.roomNameEt).isEnabled = true
                findViewById<AlphaTextView>(R.id.subjectTv).isEnabled = true
                findViewById<AlphaEditText>(R.id.stuNumEt).isEnabled = true
                findViewById<RadioGroup>(R.id.roomOpenRg).isEnabled = true
                findViewById<AlphaEditText>(R.id.roomDescEt).isEnabled = true
                findViewById<View>(R.id.splitView1).visibility = View.VISIBLE
                findViewById<View>(R.id.splitView2).visibility = View.VISIBLE
                findViewById<View>(R.id.splitView3).visibility = View.VISIBLE
                findViewById<View>(R.id.splitView4).visibility = View.GONE
                findViewById<TextView>(R.id.saveRoomTv).visibility = View.VISIBLE
                findViewById<AlphaTextView>(R.id.exitRoomTv).visibility = View.GONE
                findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.GONE
                findViewById<View>(R.id.clPersonSplit).visibility = View.GONE
                findViewById<AlphaTextView>(R.id.subjectTv).setOnClickListener(this)
                findViewById<TextView>(R.id.saveRoomTv).setOnClickListener(this)
            }
            // UPDATE: the text fields stay enabled but are not focusable, so a tap goes to onClick
            // and opens the edit dialog instead of the keyboard. Every change is sent at once, so
            // there is no save button.
            RoomStatus.UPDATE.ordinal -> {
                findViewById<TextView>(R.id.roomTitleTv).text = getText(R.string.room_setting_update_room)
                findViewById<AlphaEditText>(R.id.roomNameEt).isEnabled = true
                findViewById<AlphaEditText>(R.id.roomNameEt).isFocusable = false
                findViewById<AlphaTextView>(R.id.subjectTv).isEnabled = true
                findViewById<AlphaEditText>(R.id.stuNumEt).isEnabled = true
                findViewById<AlphaEditText>(R.id.stuNumEt).isFocusable = false
                findViewById<RadioGroup>(R.id.roomOpenRg).isEnabled = true
                findViewById<AlphaEditText>(R.id.roomDescEt).isEnabled = true
                findViewById<AlphaEditText>(R.id.roomDescEt).isFocusable = false
                findViewById<View>(R.id.splitView1).visibility = View.VISIBLE
                findViewById<View>(R.id.splitView2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.saveRoomTv).visibility = View.GONE
                findViewById<AlphaTextView>(R.id.exitRoomTv).visibility = View.VISIBLE
                findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.VISIBLE
                findViewById<AlphaTextView>(R.id.exitRoomTv).text = getText(R.string.room_setting_dismiss_room)
                findViewById<AlphaTextView>(R.id.exitRoomTv).setOnClickListener(this)
                findViewById<AlphaConstraintLayout>(R.id.clPerson).setOnClickListener(this)
                findViewById<AlphaTextView>(R.id.subjectTv).setOnClickListener(this)
                findViewById<AlphaEditText>(R.id.roomNameEt).setOnClickListener(this)
                findViewById<AlphaEditText>(R.id.stuNumEt).setOnClickListener(this)
                findViewById<AlphaEditText>(R.id.roomDescEt).setOnClickListener(this)
                // isPressed is true only for a real touch, so checks made by initBasicInfo or
                // updateBasicInfo do not send another update.
                findViewById<RadioGroup>(R.id.roomOpenRg).setOnCheckedChangeListener { _, checkedId ->
                    if (findViewById<RadioButton>(checkedId).isPressed) {
                        updateRoom(TYPE_JOIN_MODE, "", "")
                    }
                }
            }
            // TEA_VIEW, STU_VIEW and HISTORY are read-only: fields are not focusable and have no
            // click listeners, the radio group gives way to joinModeTv, and only the member panel,
            // plus the exit button where shown, takes clicks.
            RoomStatus.TEA_VIEW.ordinal -> {
                findViewById<TextView>(R.id.roomTitleTv).text = getText(R.string.room_setting_update_room)
                findViewById<AlphaEditText>(R.id.roomNameEt).isFocusable = false
                findViewById<AlphaEditText>(R.id.stuNumEt).isFocusable = false
                findViewById<AlphaEditText>(R.id.roomDescEt).isFocusable = false
                findViewById<TextView>(R.id.joinModeTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.saveRoomTv).visibility = View.GONE
                findViewById<RadioGroup>(R.id.roomOpenRg).visibility = View.GONE
                findViewById<AlphaTextView>(R.id.exitRoomTv).visibility = View.VISIBLE
                findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_view_2).visibility = View.GONE
                findViewById<AlphaEditText>(R.id.stuNumEt).visibility = View.GONE
                findViewById<AlphaTextView>(R.id.exitRoomTv).text = getText(R.string.room_setting_dismiss_room)
                findViewById<AlphaTextView>(R.id.exitRoomTv).setOnClickListener(this)
                findViewById<AlphaConstraintLayout>(R.id.clPerson).setOnClickListener(this)
            }
            RoomStatus.STU_VIEW.ordinal -> {
                findViewById<TextView>(R.id.roomTitleTv).text = getText(R.string.room_setting_update_room)
                findViewById<AlphaEditText>(R.id.roomNameEt).isFocusable = false
                findViewById<AlphaEditText>(R.id.stuNumEt).isFocusable = false
                findViewById<AlphaEditText>(R.id.roomDescEt).isFocusable = false
                findViewById<TextView>(R.id.joinModeTv).visibility = View.VISIBLE
                findViewById<AlphaTextView>(R.id.exitRoomTv).visibility = View.VISIBLE
                findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.VISIBLE
                findViewById<TextView>(R.id.saveRoomTv).visibility = View.GONE
                findViewById<RadioGroup>(R.id.roomOpenRg).visibility = View.GONE
                findViewById<ImageView>(R.id.image_view_2).visibility = View.GONE
                findViewById<AlphaEditText>(R.id.stuNumEt).visibility = View.GONE
                // STU_VIEW differs from TEA_VIEW in the exit button's label; HISTORY hides that
                // button entirely.
                findViewById<AlphaTextView>(R.id.exitRoomTv).text = getText(R.string.room_setting_exit_room)
                findViewById<AlphaTextView>(R.id.exitRoomTv).setOnClickListener(this)
                findViewById<AlphaConstraintLayout>(R.id.clPerson).setOnClickListener(this)
            }
            RoomStatus.HISTORY.ordinal -> {
                findViewById<TextView>(R.id.roomTitleTv).text = getText(R.string.room_setting_update_room)
                findViewById<AlphaEditText>(R.id.roomNameEt).isFocusable = false
                findViewById<AlphaEditText>(R.id.stuNumEt).isFocusable = false
                findViewById<AlphaEditText>(R.id.roomDescEt).isFocusable = false
                findViewById<AlphaConstraintLayout>(R.id.clPerson).visibility = View.VISIBLE
                findViewById<TextView>(R.id.joinModeTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.saveRoomTv).visibility = View.GONE
                findViewById<AlphaTextView>(R.id.exitRoomTv).visibility = View.GONE
                findViewById<RadioGroup>(R.id.roomOpenRg).visibility = View.GONE
                findViewById<ImageView>(R.id.image_view_2).visibility = View.GONE
                findViewById<AlphaEditText>(R.id.stuNumEt).visibility = View.GONE
                findViewById<AlphaConstraintLayout>(R.id.clPerson).setOnClickListener(this)
            }
        }
    }

    /**
     * Every click, including back, first passes the fast-tap and network guards and is dropped if
     * either intercepts it.
     */
    override fun onClick(v: View?) {
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        when (v?.id) {
            // 修改房间名称、学生上限和描述
            R.id.roomNameEt -> showUpdateDialog(TYPE_NAME, findViewById<AlphaEditText>(R.id.roomNameEt).text.toString())
            R.id.stuNumEt -> showUpdateDialog(TYPE_STU_NUM, findViewById<AlphaEditText>(R.id.stuNumEt).text.toString())
            R.id.roomDescEt -> showUpdateDialog(TYPE_DESC, findViewById<AlphaEditText>(R.id.roomDescEt).text.toString())
            R.id.backIv -> finish()
            // An owner teacher in UPDATE mode gets a fresh SubjectInfo seeded from the room's
            // saved values; everyone else gets the shared selectInfo with the last confirmed
            // choice.
            R.id.subjectTv -> {
                selectSubjectFragment = SelectSubjectFragment(true)
                if (UserRoleConfig.isOwnerTeacher() && roomStatus == RoomStatus.UPDATE.ordinal) {
                    if (selectSubjectFragment != null) {
                        val selectInfo = SubjectInfo()
                        init(selectInfo)
                        selectSubjectFragment?.setSelectInfo(selectInfo)
                    }
                } else {
                    selectSubjectFragment?.setSelectInfo(selectInfo)
                }
                selectSubjectFragment?.show(supportFragmentManager, "SelectSubjectFragment")
                // On confirm the choice is copied into selectInfo. UPDATE sends it to the server
                // right away, while CREATE only writes it into the bean for createRoom to send
                // later.
                selectSubjectFragment?.onConfirm = { bean: SubjectInfo ->
                    selectInfo.clear()
                    selectInfo.subjectList.addAll(bean.subjectList)
                    selectInfo.stageList.addAll(bean.stageList)
                    selectInfo.gradeList.addAll(bean.gradeList)
                    selectInfo.bookList.addAll(bean.bookList)
                    if (roomStatus == RoomStatus.UPDATE.ordinal) {
                        updateRoom(TYPE_SUBJECT, "", bean)
                    } else {
                        setSubjectInfo(bean)
                    }
                    selectSubjectFragment = null
                }
            }
            // 保存房间，创建房间
            R.id.saveRoomTv -> createRoom()
            // 解散房间，退出房间
            R.id.exitRoomTv -> {
                // An owner teacher in UPDATE or TEA_VIEW mode (the button says "dismiss") dismisses
                // the room. A student in STU_VIEW goes through exitRoom.
                if ((roomStatus == RoomStatus.UPDATE.ordinal || roomStatus == RoomStatus.TEA_VIEW.ordinal) && UserRoleConfig.isOwnerTeacher()) {
                    dismissRoom()
                } else {
                    exitRoom()
                }
            }
            // The member list screen receives the room id and mode, and reports changes back
            // through ACTION_ROOM_MEMBER_UPDATE, which onMsgEvent handles.
            R.id.clPerson -> {
                //跳入查看成员列表
                val intent = Intent()
                intent.putExtra(ROOM_ID, roomId)
                intent.putExtra(ROOM_STATUS, roomStatus)
                BaseActivity.intentLauncher(this, RoomMemberActivity::class.java, intent)
            }
        }
    }

    /**
     * Seeds each list with at most one item from the bean, and only when both its id is non-zero
     * and its name is non-empty. Example: bookVersion 3 with name "B" adds SelectItem("3", "B");
     * bookVersion 0 adds nothing.
     */
    private fun init(selectInfo: SubjectInfo) {
        selectInfo.bookList = arrayListOf()
        selectInfo.subjectList = arrayListOf()
        selectInfo.stageList = arrayListOf()
        selectInfo.gradeList = arrayListOf()
        if (createOrUpdateRoomReqBean.bookVersion != 0 && !createOrUpdateRoomReqBean.bookVersionName.isNullOrEmpty()) {
            selectInfo.bookList.add(SelectItem(createOrUpdateRoomReqBean.bookVersion.toString(), createOrUpdateRoomReqBean.bookVersionName!!))
        }
        if (createOrUpdateRoomReqBean.subjectId != 0L && !createOrUpdateRoomReqBean.subjectName.isNullOrEmpty()) {
            selectInfo.subjectList.add(SelectItem(createOrUpdateRoomReqBean.subjectId.toString(), createOrUpdateRoomReqBean.subjectName!!))
        }
        if (createOrUpdateRoomReqBean.stageId != 0 && !createOrUpdateRoomReqBean.stageName.isNullOrEmpty()) {
            selectInfo.stageList.add(SelectItem(createOrUpdateRoomReqBean.stageId.toString(), createOrUpdateRoomReqBean.stageName!!))
        }
        if (createOrUpdateRoomReqBean.termId != 0 && !createOrUpdateRoomReqBean.termName.isNullOrEmpty()) {
            selectInfo.gradeList.add(SelectItem(createOrUpdateRoomReqBean.termId.toString(), createOrUpdateRoomReqBean.termName!!))
        }
    }

    /**
     * The dialog's save callback returns the type and new text to updateRoom; the dialog stays
     * open until the success observer closes it.
     */
    private fun showUpdateDialog(updateType: Int, content: String) {
        // existingCapacity is passed along so the dialog can refuse a student count below it.
        updateRoomInfoDialog = UpdateInfoDialog(updateType, content, createOrUpdateRoomReqBean.existingCapacity)
        updateRoomInfoDialog?.show(supportFragmentManager, "UpdateRoomInfoDialog")
        updateRoomInfoDialog?.onSaveInfo = {
            updateRoom(it.updateType, it.content, "")
        }
    }

    /**
     * CREATE-mode path that writes the first item of each list straight into the bean and the
     * subject text; ids arrive as strings and are parsed. Example: subject ("12","Math") and stage
     * ("2","Junior") give "Math/Junior", subjectId 12 and stageId 2.
     */
    private fun setSubjectInfo(selectInfo: SubjectInfo) {
        var subjectStr = StringBuilder()
        // An empty list leaves that part of the bean as it was, but drops it from the shown text.
        if (selectInfo.subjectList.isNotEmpty()) {
            subjectStr.append(selectInfo.subjectList[0].name)
            createOrUpdateRoomReqBean.subjectId = selectInfo.subjectList[0].id.toLong()
            createOrUpdateRoomReqBean.subjectName = selectInfo.subjectList[0].name
        }
        if (selectInfo.stageList.isNotEmpty()) {
            subjectStr.append("/")
            subjectStr.append(selectInfo.stageList[0].name)
            createOrUpdateRoomReqBean.stageId = selectInfo.stageList[0].id.toInt()
            createOrUpdateRoomReqBean.stageName = selectInfo.stageList[0].name
        }
        if (selectInfo.gradeList.isNotEmpty()) {
            subjectStr.append("/")
            subjectStr.append(selectInfo.gradeList[0].name)
            createOrUpdateRoomReqBean.termId = selectInfo.gradeList[0].id.toInt()
            createOrUpdateRoomReqBean.termName = selectInfo.gradeList[0].name
        }
        if (selectInfo.bookList.isNotEmpty()) {
            subjectStr.append("/")
            subjectStr.append(selectInfo.bookList[0].name)
            createOrUpdateRoomReqBean.bookVersion = selectInfo.bookList[0].id.toInt()
            createOrUpdateRoomReqBean.bookVersionName = selectInfo.bookList[0].name
        }
        findViewById<AlphaTextView>(R.id.subjectTv).setTextColor(getColor(R.color.color_333333))
        findViewById<AlphaTextView>(R.id.subjectTv).text = subjectStr
    }

    /**
     * Confirmation only; the second button sends the dismiss request, whose result comes back
     * through dismissRoomSuccess or dismissRoomFailed.
     */
    private fun dismissRoom() {
        CommonDialogHelper.getInstance().setMsgContent(getString(R.string.dismiss_room_tip))
            .setFirstButtonText("<font color=#999999>我再想想</font>").setSecButtonText(
                "<font color=#FF3C34>" + getString(R.string.dismiss_room_con) + "</font>"
            ).setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                }

                override fun secButtonClick() {
                    roomSettingViewModel.dismissRoom(roomId)
                }
            }).show()
    }

    private fun exitRoom() {
        CommonDialogHelper.getInstance().setMsgContent("退出后，答疑室内之前数据仍会保留。你可以在\n“我的”中查看历史答疑室")
            .setFirstButtonText("<font color=#999999>我再想想</font>").setSecButtonText(
                "<font color=#FF3C34>" + getString(R.string.dismiss_room_con_stu) + "</font>"
            ).setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                }

                override fun secButtonClick() {
                    // Sends currentStuMemberId, which is still 0 if the member list never loaded
                    // or never matched the current user.
                    roomSettingViewModel.exitRoom(roomId, currentStuMemberId)
                }
            }).show()
    }

    /**
     * info is read only for TYPE_SUBJECT, and content only for name, count and description; the
     * update types pass "" for the unused argument.
     */
    private fun updateRoom(updateType: Int, content: String, info: Any?) {
        // Recorded before the request so the observers redraw the field this edit targeted.
        currentUpdateType = updateType
        // The edit goes into a copy; the createOrUpdateSuccess observer makes it the field once
        // the server accepts it, so a failed request leaves createOrUpdateRoomReqBean as it was.
        val addOrUpdateRoomReqBean = createOrUpdateRoomReqBean.copy()
        when (updateType) {
            TYPE_NAME -> {
                addOrUpdateRoomReqBean.name = content
            }
            TYPE_STU_NUM -> {
                // The dialog supplies the count as text, and it is parsed here.
                addOrUpdateRoomReqBean.stuCapacity = content.toInt()
            }
            TYPE_DESC -> {
                addOrUpdateRoomReqBean.description = content
            }
            TYPE_JOIN_MODE -> {
                // Read after the tap has already toggled the buttons, so the sent value is the new
                // choice.
                addOrUpdateRoomReqBean.publicTag = if (findViewById<RadioButton>(R.id.roomOpenRb).isChecked) 1 else 0
            }
            TYPE_SUBJECT -> {
                if (info is SubjectInfo) {
                    val subjectInfo: SubjectInfo = info
                    if (subjectInfo.subjectList.isNotEmpty()) {
                        addOrUpdateRoomReqBean.subjectId = subjectInfo.subjectList[0].id.toLong()
                        addOrUpdateRoomReqBean.subjectName = subjectInfo.subjectList[0].name
                    }
                    if (subjectInfo.stageList.isNotEmpty()) {
                        addOrUpdateRoomReqBean.stageId = subjectInfo.stageList[0].id.toInt()
                        addOrUpdateRoomReqBean.stageName = subjectInfo.stageList[0].name
                    }
                    if (subjectInfo.gradeList.isNotEmpty()) {
                        addOrUpdateRoomReqBean.termId = subjectInfo.gradeList[0].id.toInt()
                        addOrUpdateRoomReqBean.termName = subjectInfo.gradeList[0].name
                    }
                    if (subjectInfo.bookList.isNotEmpty()) {
                        addOrUpdateRoomReqBean.bookVersion = subjectInfo.bookList[0].id.toInt()
                        addOrUpdateRoomReqBean.bookVersionName = subjectInfo.bookList[0].name
                    }
                }
            }
            else -> {}
        }
        // Sends the real room id, which marks this as an update, unlike createRoom's 0.
        roomSettingViewModel.createOrUpdateRoom(roomId, addOrUpdateRoomReqBean)
    }

    /**
     * Collects the form, stops on the first invalid value, then completes the bean, whose subject
     * fields setSubjectInfo has already filled, and sends it with room id 0 for a new room.
     */
    private fun createRoom() {
        //获取房间相关数据
        val roomName = findViewById<AlphaEditText>(R.id.roomNameEt).text!!.trim().toString()
        val subjectInfo = findViewById<AlphaTextView>(R.id.subjectTv).text.trim().toString()
        val maxStuNum = findViewById<AlphaEditText>(R.id.stuNumEt).text!!.trim().toString()
        val isOpen = findViewById<RadioButton>(R.id.roomOpenRb).isChecked
        val isClose = findViewById<RadioButton>(R.id.roomCloseRb).isChecked
        val roomDesc = findViewById<AlphaEditText>(R.id.roomDescEt).text!!.trim().toString()

        //校验
        if (!checkArgInvalid(roomName, subjectInfo, maxStuNum, isOpen, isClose)) {
            return
        }

        //保存房间信息
        createOrUpdateRoomReqBean.name = roomName
        createOrUpdateRoomReqBean.stuCapacity = maxStuNum.toInt()
        createOrUpdateRoomReqBean.publicTag = if (isOpen) 1 else 0
        createOrUpdateRoomReqBean.description = roomDesc
        // The creator is recorded as the room's teacher and owner, with a teacher count of 1.
        createOrUpdateRoomReqBean.teacherId = UserBasicsBean.mUserId!!.toLong()
        createOrUpdateRoomReqBean.teacherName = UserBasicsBean.userName
        createOrUpdateRoomReqBean.teacherNum = 1
        createOrUpdateRoomReqBean.ownerAvatar = UserBasicsBean.avator
        createOrUpdateRoomReqBean.ownerName = UserBasicsBean.userName
        roomSettingViewModel.createOrUpdateRoom(0, createOrUpdateRoomReqBean)
    }

    /**
     * Returns true when every value is valid, despite its name. The checks run in order, and the
     * first failure shows its toast and returns false.
     */
    private fun checkArgInvalid(
        roomName: String, subjectInfo: String, maxStuNum: String, isOpen: Boolean, isClose: Boolean
    ): Boolean {
        if (TextUtils.isEmpty(roomName)) {
            ToastUtils.showLongSafe("请输入名称!")
            return false
        }
        // The subject text still equal to the placeholder counts as not selected.
        if (TextUtils.isEmpty(subjectInfo) || "请选择" == subjectInfo) {
            ToastUtils.showLongSafe("请选择属性!")
            return false
        }
        if (TextUtils.isEmpty(maxStuNum)) {
            ToastUtils.showLongSafe("请输入学生上限!")
            return false
        } else {
            val maxNum = maxStuNum.toInt()
            // Same 1 to 99 range that initLimit clamps to while typing.
            if (maxNum < 1 || maxNum > 99) {
                ToastUtils.showLongSafe("请输入1~99的人数!")
                return false
            }
        }
        if (!isOpen && !isClose) {
            ToastUtils.showLongSafe("请选择是否公开!")
            return false
        }
        return true
    }


    /**
     * Member updates and invitation changes reload the member list, and they also set the flag, so
     * leaving the screen broadcasts the room settings.
     */
    override fun onMsgEvent(action: String?, data: Any?) {
        super.onMsgEvent(action, data)
        when (action) {
            ACTION_ROOM_MEMBER_UPDATE, "invitation_changed" -> {
                isRoomSettingUpdate = true
                // 更新房间成员列表
                roomSettingViewModel.getRoomMemberList(roomId)
            }
        }
    }

    /**
     * Broadcasts the last accepted bean only when the flag is set, then drops the dialog and
     * picker references.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isRoomSettingUpdate) {
            ContextMessage.sendMsg(ACTION_ROOM_SETTING_UPDATE, createOrUpdateRoomReqBean)
        }
        updateRoomInfoDialog = null
        selectSubjectFragment = null
    }

    /**
     * Edit kinds passed to UpdateInfoDialog and read back from its save callback, then matched by
     * updateRoom and updateBasicInfo, so all of them rely on these values.
     */
    companion object {
        const val TYPE_NAME = 1
        const val TYPE_STU_NUM = 2
        const val TYPE_DESC = 3
        const val TYPE_JOIN_MODE = 4
        const val TYPE_SUBJECT = 5
    }
}
