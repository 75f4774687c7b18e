/*
 * Previews a list of material image paths passed in the intent and, when the user sends them,
 * merges them into one PDF and creates a prepare task for the given answer room and task. When
 * haveLive is true, the send goes straight to mergePdfAndSendToLYK, using the formatted
 * liveEndTime as the file name. Otherwise SetLiveInfoDialogFragment opens; its createLiveRoom
 * callback fetches the task, sets live to 1 and the chosen liveTime, and saves it with createTask.
 * That path then merges using the formatted submitEndTime. A successful task creation shows a
 * toast, broadcasts CREATE_LIVE_PREPARE_TASK_FINISH and closes the screen.
 */
package com.xh.wronganswer.errordetail.ui

import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.util.ViewHelper
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.adapter.PreviewLiveMaterialAdapter
import com.xh.wronganswer.errordetail.request.TeaDetailRequestHelper
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.utils.SimpleCommonUtils
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R

import java.text.SimpleDateFormat

class PreviewLiveMaterialActivity : BaseStatusActivity() {
    companion object {
        /**
         * Intent key for the ArrayList of image paths; the other extras are read by literal keys
         * in initView.
         */
        const val LIVE_MATERIAL_LIST = "live_material_list"
    }

    private var liveMaterialList: ArrayList<String>? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mBtnClose: ImageView
    private lateinit var mBtnSendLive: AppCompatTextView
    private var mAdapter: PreviewLiveMaterialAdapter? = null
    private var haveLive: Boolean = false
    /**
     * Epoch milliseconds read from the "LiveName" extra; used as the file name source only when
     * haveLive is true.
     */
    private var liveEndTime: Long = 0L
    var mAnswerRoomId = 0L
    var mTaskId = 0L

    override fun getLayoutResId(): Int {
        return R.layout.layout_preview_live_material_fragment
    }

    /**
     * Gives month, 月, day, 日, the weekday name from E in the default locale, then 24-hour HH:mm;
     * the result names the merged PDF.
     */
    val format = SimpleDateFormat("M月d日EHH:mm")
    override fun initView() {
        // Missing extras fall back to a null list, ids of 0, false and a time of 0.
        intent?.let {
            liveMaterialList = it.getStringArrayListExtra(LIVE_MATERIAL_LIST)
            mAnswerRoomId = it.getLongExtra("answerRoomId", 0L)
            mTaskId = it.getLongExtra("taskId", 0L)
            haveLive = it.getBooleanExtra("haveLive", false)
            liveEndTime = it.getLongExtra("LiveName", 0L)
        }
        mRecyclerView = findViewById(R.id.recycler_view)
        mBtnClose = findViewById(R.id.btn_close)
        StatusBarUtil.setMarginWithStatusBarView(mBtnClose)
        mBtnSendLive = findViewById(R.id.btn_send_to_live)
        ViewHelper.shakeClick(mBtnClose) {
            finish()
        }
        mAdapter = PreviewLiveMaterialAdapter(liveMaterialList)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        //点击发送给直播
        mBtnSendLive.setOnClickListener {
            // Repeated taps are dropped before any progress or request starts.
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnClickListener
            }
            // When the check reports no network, the tap is ignored.
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnClickListener
            }
            if (haveLive) {
                CommonDialogHelper.getInstance().showProgress()
                // format(Object) treats the Long as milliseconds since the epoch.
                mergePdfAndSendToLYK(format.format(liveEndTime))
            } else {
                val setLiveInfoDialogFragment = SetLiveInfoDialogFragment()
                // Receives the live time chosen in the dialog; every request in this chain runs
                // only after the user confirms there.
                setLiveInfoDialogFragment.createLiveRoom = { liveTime ->
                    CommonDialogHelper.getInstance().showProgress()
                    HomeModel.getTaskInfo(
                        mAnswerRoomId,
                        mTaskId,
                        onSuccess = {
                            val info = it
                            info.live = 1
                            info.liveTime = liveTime
                            HomeModel.createTask(
                                true,
                                mAnswerRoomId,
                                info,
                                onSuccess = { _ ->
                                    val createLiveRoomTime =
                                        format.format(info.submitEndTime)
                                    mergePdfAndSendToLYK(createLiveRoomTime)
                                },
                                onFailed = { liveBaseResBean ->
                                    ToastUtils.showShort("更新任务失败! ${liveBaseResBean.msg}")
                                    CommonDialogHelper.getInstance().hideProgress()
                                })
                        }, onFailed = { taskBaseResBean ->
                            CommonDialogHelper.getInstance().hideProgress()
                            ToastUtils.showShort("获取任务信息失败! ${taskBaseResBean.msg}")
                        })
                }
                // The tag passed here identifies the dialog when it is removed and shown again.
                setLiveInfoDialogFragment
                    .removeAndShowDialog(
                        "SetLiveInfoDialogFragment",
                        Bundle()
                    )
            }

        }
    }

    //合成pdf并创建直播备课任务
    fun mergePdfAndSendToLYK(
        fileName: String
    ) {
        // With a null list, nothing is merged or sent.
        liveMaterialList?.let { fileList ->
            TeaDetailRequestHelper.mergePdf(
                isShow = false,
                uploadType = 1,
                fileName = fileName,
                images = fileList
            ) {
                // The callback receives the merge result, whose fileName, pdfFile and sourceId
                // feed the task below.
                Log.d(
                    "PreviewLiveMaterial",
                    "创建直播备课任务-合成pdf地址成功： $it"
                )

                // Each of those three fields is asserted non-null with !!, so a result missing any
                // of them throws here; the current realHeight and realWidth are sent alongside.
                TeaDetailRequestHelper.postCreateLykPrepareTask(
                    mAnswerRoomId,
                    mTaskId,
                    TeaDetailRequestHelper.CreatePrepareTaskBean(
                        fileName = it.fileName!!,
                        fileUrl = it.pdfFile!!,
                        sourceId = it.sourceId!!,
                        teaHeight = SimpleCommonUtils.realHeight,
                        teaWidth = SimpleCommonUtils.realWidth,
                    )
                ) {
                    ToastUtils.showShort("发送文件成功!")
                    // Broadcasts completion with an empty payload so other screens can react.
                    ContextMessage.sendMsg(
                        CommonConstant.CREATE_LIVE_PREPARE_TASK_FINISH,
                        ""
                    )
                    // The screen closes only after the task creation succeeds.
                    finish()
                }
            }
        }
    }

    override fun isNeedHeadView(): Boolean {
        return false
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
    }
}
