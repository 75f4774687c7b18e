/*
 * Lets the user publish a new task for a room or, when a task id is passed, edit an existing one.
 * initView sets up the date pickers, the per-person count clamp and the live/no-live switch. In
 * edit mode it loads the task through HomeModel.getTaskInfo to fill the form. On publish it
 * validates the form and sends a TaskInfo through HomeModel.createTask. The pickers, the loader
 * and the publish handler share the liveTime and endTime fields.
 */
package com.xh.wronganswer.home

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.home.model.TaskInfo
import com.xh.wronganswermodule.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 发布任务
 */
class CreateTaskActivity: FrameActivity() {

    /**
     * Formats dates as month and day with the literal 月/日, the weekday name from E, and 24-hour
     * HH:mm.
     */
    private val format = SimpleDateFormat("M月d日EHH:mm")

    /**
     * Null until picked or loaded; publishing requires endTime, and requires liveTime only when
     * the live option is checked.
     */
    private var liveTime: Date? = null
    private var endTime: Date? = null

    private var curTaskId: Int?= null

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_task
    }

    override fun initView() {
        super.initView()
        // getIntExtra falls back to -1 when no taskId is passed, so -1 means create mode and any
        // other value means edit mode.
        curTaskId = intent.getIntExtra("taskId",-1)
        if(curTaskId!!>-1){
            findViewById<TextView>(R.id.tvTitle).text = "修改任务"
            findViewById<TextView>(R.id.tvPublish).text = "保存"
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            val dialog = SelectTimeDialog(endTime)
            dialog.onConfirm = { date ->
                endTime = date
                findViewById<TextView>(R.id.tvEndTime).text = format.format(date)
            }
            dialog.show(supportFragmentManager,"")
        }
        findViewById<EditText>(R.id.etMaxNum).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Clamps the count to 1..20. For example, typing 25 sets the text to 20; that setText
            // runs this method again with 20, which is in range, so it stops there. Empty text is
            // skipped so the field can be cleared while typing.
            override fun afterTextChanged(s: Editable) {
                var value:String = findViewById<EditText>(R.id.etMaxNum).text.toString()
                if(!TextUtils.isEmpty(value)){
                    if(value.toInt()<=0){
                        findViewById<EditText>(R.id.etMaxNum).setText("1")
                        ToastUtils.showShort("每人最少1题")
                    }
                    if(value.toInt()>20){
                        findViewById<EditText>(R.id.etMaxNum).setText("20")
                        ToastUtils.showShort("每人最多20题")
                    }
                    //设置光标到最后
                    findViewById<EditText>(R.id.etMaxNum).setSelection(findViewById<EditText>(R.id.etMaxNum).text.length)

                }
            }
        })

        findViewById<TextView>(R.id.tvLiveTime).setOnClickListener {
            val dialog = SelectTimeDialog(liveTime)
            dialog.onConfirm = { date ->
                liveTime = date
                findViewById<TextView>(R.id.tvLiveTime).text = format.format(date)
            }
            dialog.show(supportFragmentManager,"")
        }
        // This check runs before the group listener is attached, so it does not trigger the
        // listener.
        findViewById<RadioButton>(R.id.rbNoLive).isChecked = true
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { _, checkedId ->
            if(checkedId==R.id.rbHaveLive){
                findViewById<LinearLayout>(R.id.llLiveTime).visibility = View.VISIBLE
            } else if(checkedId == R.id.rbNoLive){
                findViewById<LinearLayout>(R.id.llLiveTime).visibility = View.GONE
            }
        }
        // The room extra is required; !! throws if the caller did not pass it.
        val info = intent.getParcelableExtra<ResRooms.Data>("info")!!
        findViewById<TextView>(R.id.tvPublish).setOnClickListener {
            // Each check ends the click, in this order: a repeated fast tap, no network, empty
            // count, missing end time, blank description, then a missing live time when live is
            // checked.
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) return@setOnClickListener
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) return@setOnClickListener
            val maxNum = findViewById<EditText>(R.id.etMaxNum).text.toString()
            val desc = findViewById<EditText>(R.id.etInfo).text.toString().trim()
            if(TextUtils.isEmpty(maxNum)){
                ToastUtils.showShort("请输入上交题目数量")
                return@setOnClickListener
            }
            if(endTime==null){
                ToastUtils.showShort("请输入上交截止日期")
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(desc)){
                ToastUtils.showShort("请输入本次任务要求说明")
                return@setOnClickListener
            }
            if(findViewById<RadioButton>(R.id.rbHaveLive).isChecked){
                if(liveTime==null){
                    ToastUtils.showShort("请输入直播开始时间")
                    return@setOnClickListener
                }
            }
            // With no live chosen the live time is sent as 0; otherwise it is liveTime in epoch
            // milliseconds.
            val isLive = !findViewById<RadioButton>(R.id.rbNoLive).isChecked
            val time = if(findViewById<RadioButton>(R.id.rbNoLive).isChecked) 0L
                                else if(liveTime==null) 0L else liveTime!!.time
            // Sends the task id in edit mode and 0 in create mode: taskId 12 sends 12, while the
            // default -1 sends 0.
            val data = TaskInfo(desc,if(isLive) 1 else 0,time,maxNum.toInt(),endTime?.time?:0L,
                    if(curTaskId==null||curTaskId!=-1) curTaskId!! else 0, null)
            // The button stays disabled during the request to block duplicate sends. Only the
            // failure callback enables it again, because success finishes the activity.
            findViewById<TextView>(R.id.tvPublish).isEnabled = false
            CommonDialogHelper.getInstance().showProgress(false)
            HomeModel.createTask(curTaskId!!>-1,info.qaRoomId,data, {
                CommonDialogHelper.getInstance().hideProgress()
                setResult(RESULT_OK)
                finish()
                ToastUtils.showShort(if(curTaskId!!>-1) "保存成功" else "发布成功")
            },{error->
                CommonDialogHelper.getInstance().hideProgress()
                findViewById<TextView>(R.id.tvPublish).isEnabled = true
                ToastUtils.showShort(error.msg)
            })
        }
        // In edit mode the stored task fills the form. Setting the count runs the clamp watcher,
        // and checking the live button fires the listener that shows the live-time row. A failed
        // load leaves the form empty.
        if(curTaskId==null||curTaskId!=-1){
            HomeModel.getTaskInfo(info.qaRoomId,curTaskId!!.toLong(),{
                val info = it
                endTime = Date(info.submitEndTime)
                findViewById<EditText>(R.id.etMaxNum).setText(info.questionNum.toString())
                findViewById<TextView>(R.id.tvEndTime).text = format.format(Date(info.submitEndTime))
                if(info.liveTime==0L){
                    findViewById<TextView>(R.id.tvLiveTime).text = null
                    liveTime = null
                }else{
                    liveTime = Date(info.liveTime)
                    findViewById<TextView>(R.id.tvLiveTime).text = format.format(Date(info.liveTime))
                }
                findViewById<EditText>(R.id.etInfo).setText(info.desc)
                if(info.live==0){
                    findViewById<RadioButton>(R.id.rbNoLive).isChecked = true
                }else{
                    findViewById<RadioButton>(R.id.rbHaveLive).isChecked = true
                }
            },{
                //nothing
            })
        }
    }
}
