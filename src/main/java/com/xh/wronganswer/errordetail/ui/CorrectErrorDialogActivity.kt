/*
 * Shows a full-screen screen where the user draws over a topic image with a pen toolbar and then
 * saves the strokes. Intent extras feed the view group, and any stroke change enables the save
 * button. Saving writes the strokes to a local file and uploads it when a path comes back. It then
 * sends the online URL through a teacher or student request, chosen by role. When that request
 * succeeds, the local file is renamed, a "send_strokes_success" message carries the URL, and the
 * screen closes.
 */
package com.xh.wronganswer.errordetail.ui

import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.xh.common.util.ContextMessage
import com.xh.common.util.FileUtil
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.handwritingtool.bean.InitialPenColor
import com.xh.handwritingtool.weiget.HandWritingToolView
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.request.StuDetailRequestHelper
import com.xh.wronganswer.errordetail.request.TeaDetailRequestHelper
import com.xh.wronganswer.errordetail.weiget.ErrorDetailViewGroup
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswer.utils.UploadFileManager
import com.xh.wronganswermodule.R

class CorrectErrorDialogActivity : BaseStatusActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "CorrectErrorDialogActivity"
        const val TOPIC_URL = "topicUrl"
        const val TEACHER_PAINT_URL = "teacherPaintUrl"
        const val STU_PAINT_URL = "stuPaintUrl"
    }

    /**
     * Read once when the activity is constructed. It decides the red-pen option, the default pen
     * colour and which request helper saves the strokes.
     */
    private var mIsTeacher = UserRoleConfig.isOwnerTeacher()
    private var mAnswerRoomId: Long? = null
    private var mTaskId: Long? = null
    private var mTopicId: Long? = null
    private var mTopicUrl: String? = null
    private var mTeacherPaintUrl: String? = null
    private var mStuPaintUrl: String? = null


    private var mBtnExit: AppCompatTextView? = null
    private var mBtnSave: AppCompatTextView? = null
    private var mHandWritingToolView: HandWritingToolView? = null
    private var mErrorDetailViewGroup: ErrorDetailViewGroup? = null

    override fun isNeedHeadView(): Boolean = false

    override fun getLayoutResId(): Int = R.layout.layout_correct_error_dialog_fragment

    override fun initView() {
        intent?.let {
            it.apply {
                // getLongExtra falls back to 0, so the three ids are never null after initView
                // even when the extras are absent.
                mAnswerRoomId = getLongExtra("answerRoomId", 0)
                mTaskId = getLongExtra("taskId", 0)
                mTopicId = getLongExtra("topicId", 0)
                mTopicUrl = getStringExtra(TOPIC_URL)
                mTeacherPaintUrl = getStringExtra(TEACHER_PAINT_URL)
                mStuPaintUrl = getStringExtra(STU_PAINT_URL)
            }
        }

        mBtnExit = findViewById(R.id.btn_exit)
        StatusBarUtil.setMarginWithStatusBarView(mBtnExit)

        mBtnSave = findViewById(R.id.btn_save)

        mHandWritingToolView = findViewById(R.id.hand_writing_tool_view)
        mErrorDetailViewGroup = findViewById(R.id.error_detail_view_group)

        mBtnExit!!.setOnClickListener(this)
        mBtnSave!!.setOnClickListener(this)

        // Only teachers get the red colour; teachers start with red and students with dark blue.
        mHandWritingToolView!!.setRedColorIsShow(mIsTeacher)
        mHandWritingToolView!!.setDefaultPenColor(
            if (mIsTeacher) {
                InitialPenColor.RED
            } else {
                InitialPenColor.DARK_BLUE
            }
        )

        // The toolbar drives the same drawing view that lives inside the view group, so toolbar
        // changes apply to the canvas shown there.
        val drawHandWritingView = mErrorDetailViewGroup!!.getDrawHandWritingView()!!
        mHandWritingToolView!!.setHandWritingView(drawHandWritingView)

        // The topic URL is forced non-null here, so launching without the TOPIC_URL extra throws.
        mErrorDetailViewGroup!!.setErrorDetail(mTopicUrl!!, mTeacherPaintUrl, mStuPaintUrl)

        mErrorDetailViewGroup!!.registerStrokesChangeObserver(object : ErrorDetailViewGroup.IStrokesChangeObserver {
            override fun onStrokesChange() {
                setBtnSaveEnable(true)
            }
        })

        // Save starts disabled and is enabled only by the stroke observer registered above.
        setBtnSaveEnable(false)
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {

    }

    private fun setBtnSaveEnable(isEnable: Boolean) {
        mBtnSave?.let {
            it.isEnabled = isEnable
        }
    }

    override fun onClick(view: View?) {
        // Rapid repeated clicks are dropped before any button is handled.
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }

        when (view?.id) {
            R.id.btn_exit -> {
                finish()
            }

            R.id.btn_save -> {
                // With no network, saving stops here and the button stays enabled, so the user can
                // retry.
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    return
                }

                val strokesFilePath = mErrorDetailViewGroup?.writeStrokesToFile()
                // An empty path skips the upload but still sends the request, with an empty URL
                // and an empty local path.
                if (TextUtils.isEmpty(strokesFilePath)) {
                    postSendStrokes("", "")
                } else {
                    UploadFileManager.getInstance().singleUpload(strokesFilePath, object : UploadFileManager.UploadFileResultObserver {
                        override fun onBatchSuccessCallBack(onlineFilePathList: List<String>?) {
                            // Only one file is uploaded, so the first returned URL is taken as its
                            // online address.
                            postSendStrokes(onlineFilePathList!![0], strokesFilePath)
                        }

                        override fun onFailedCallBack(reqFlag: String, errorCode: Int, errorStr: String) {
                            // On failure only a toast is shown; the save button stays enabled.
                            ToastUtils.showShort("上传失败...")
                        }

                    }, false)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Teachers post with operation code 4 and the topic id inside a string array. Students put
     * with code 7 and the topic id as a separate argument. Both run postUploadStrokeSuccess from
     * their callback.
     */
    private fun postSendStrokes(onlineUrl: String, localStrokesFile: String?) {
        if (mIsTeacher) {
            TeaDetailRequestHelper.postQuestionOperate(mAnswerRoomId!!, mTaskId!!, TeaDetailRequestHelper.TeaQuestionOperateReqBean(
                4, arrayOf(mTopicId.toString()), onlineUrl
            )) {
                postUploadStrokeSuccess(onlineUrl, localStrokesFile)
            }
        } else {
            StuDetailRequestHelper.putQuestionOperate(mAnswerRoomId!!, mTaskId!!, mTopicId!!, StuDetailRequestHelper.StuQuestionOperateReqBean(
                7, onlineUrl
            )) {
                postUploadStrokeSuccess(onlineUrl, localStrokesFile)
            }
        }
    }

    /**
     * If the URL or the local path derived from it is empty, the rename is skipped and the stroke
     * file stays where it was written.
     */
    private fun postUploadStrokeSuccess(onlineUrl: String, localStrokesFile: String?) {
        if (!TextUtils.isEmpty(onlineUrl)) {
            val localFilePathByOnlineUrl = FilePathUtil.getLocalFilePathByOnlineUrl(onlineUrl)
            if (!TextUtils.isEmpty(localFilePathByOnlineUrl)) {
                val renameFile = FileUtil.renameFile(localStrokesFile, localFilePathByOnlineUrl)
                Log.d(TAG, "onBatchSuccessCallBack: renameFile=$renameFile")
            }
        }

        // Save is disabled and the view group's initMyOriginalStrokes is called before the message
        // is sent and the activity finishes.
        setBtnSaveEnable(false)
        mErrorDetailViewGroup?.initMyOriginalStrokes()
        ContextMessage.sendMsg("send_strokes_success", onlineUrl)
        finish()
    }
}
