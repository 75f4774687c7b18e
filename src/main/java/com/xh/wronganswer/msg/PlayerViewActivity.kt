/*
 * Plays a zipped courseware package in landscape, with a custom control bar for play and pause,
 * four speeds, a seek bar and time labels. initView reads the paths from the intent, then findView
 * wires the controls, then initCourse unzips the archive and hands the folder to the player
 * controller. The controller then calls back onPrepareStart, onPrepareComplete and
 * onProgressChange. The `playing` flag is shared by the toggle, the seek-bar handlers and
 * onResume, and pausePlayer/resumePlayer keep it, the button icon and the controller in step. On
 * destroy, a student's viewing time is saved and sent as a message.
 */
package com.xh.wronganswer.msg

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.common.util.ContextMessage
import com.xh.common.util.OneDrawableUnits
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.TimeUtil
import com.xh.common.util.ToastUtils
import com.xh.common.util.ViewHandler
import com.xh.player.base.IPlayerPrepareListener
import com.xh.player.base.IPlayerProgressChangeListener
import com.xh.player.presenter.IPlayerController
import com.xh.player.presenter.PlayerView
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.base.MMKVHelper
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.bean.MicroCourseViewTime
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswer.msg.bean.CwpEditInfo
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.SimpleCommonUtils
import com.xh.wronganswer.utils.download.CwpDownloadUnZipManger
import com.xh.wronganswermodule.R
import com.xuehai.provider.core.font.FontProvider
import com.xuehai.provider.core.font.FontType

/**
 * Serves as its own click, seek-bar, prepare and progress listener, so every control event and
 * player callback is handled by this one instance.
 */
class PlayerViewActivity : FrameActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    IPlayerPrepareListener, IPlayerProgressChangeListener {

    private val TAG = "PlayerViewActivity"

    private var mPlayerView: PlayerView? = null
    private var mPlayerController: IPlayerController? = null
    private var mPauseOrStartIv: ImageView? = null
    private var mProgressLl: RelativeLayout? = null
    private var mRlContent: RelativeLayout? = null
    private var mCurrentPlayTimeTv: TextView? = null
    private var mTotalTimeTv: TextView? = null

    private var mSeekBar: SeekBar? = null
    private var mRateOneTv: TextView? = null
    private var mRateTwoTv: TextView? = null
    private var mRateThreeTv: TextView? = null
    private var mRateFourTv: TextView? = null
    private var mTvEdit: TextView? = null


    //课件准备完成后才允许点击切换进度条的显示
    private var isProgressLayoutShow = false

    //是否处于播放状态中
    private var playing = false

    //当前预览微课的id
    private var microCourseId: Long = 0
    /**
     * Set in initView only when a path is present. If the path is empty it stays 0, but
     * cwpOnlineUrl then also stays empty, so onMyDestroy skips the report.
     */
    private var preViewStartTime: Long = 0
    private var preViewEndTime: Long = 0
    /**
     * Comes from the "question_state" extra and defaults to 0. It is compared with
     * ErrorDetailActivity.JUST_PREVIEW to decide whether the edit button shows and whether viewing
     * time is reported.
     */
    private var status: Int = 0
    //当预览时，本地path
    private var cwpCourseFile: String = ""
    //当预览时，网络path
    private var cwpOnlineUrl: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_player_view_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun initView() {
        super.initView()
        //保持屏幕常亮
        window.attributes.flags = window.attributes.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

        var path = intent.getStringExtra(CommonConstant.CWP_LOCAL_PATH)//本地路径
        var onlinePath = intent.getStringExtra(CommonConstant.CWP_ONLINE_URL)//在线路径

        microCourseId = intent.getLongExtra(CommonConstant.CWP_COURSE_ID, 0L)//当前的微课id
        status = intent.getIntExtra("question_state", 0)
        Log.d(TAG, "initView: path: $path")
        //视图的绑定
        findView()
        // Only a non-empty local path starts loading. Otherwise just a toast appears, and
        // isProgressLayoutShow stays false, so taps never reveal the control bar.
        if (!TextUtils.isEmpty(path)) {
            cwpCourseFile = path!!
            // The caller must pass CWP_ONLINE_URL whenever it passes CWP_LOCAL_PATH, because the
            // !! throws on a missing extra. An empty string is accepted and only turns off time
            // reporting.
            cwpOnlineUrl = onlinePath!!
            //开始播放课件
            initCourse(path)
            // Taken after initCourse is called, so the reported time runs from here to destroy,
            // including any unzip and prepare wait.
            preViewStartTime = System.currentTimeMillis()
        } else {
            ToastUtils.showShort("路径为空!")
        }
    }

    private fun findView() {
        mRateOneTv = findViewById(R.id.play_rate_one_tv)
        // Colours the 1.0x label green up front, so the highlight starts on the first option
        // before any speed has been picked.
        mRateOneTv?.setTextColor(resources.getColor(R.color.color_22A565))
        mRateTwoTv = findViewById(R.id.play_rate_two_tv)
        mRateThreeTv = findViewById(R.id.play_rate_three_tv)
        mRateFourTv = findViewById(R.id.play_rate_four_tv)
        mRateOneTv?.setTypeface(FontProvider.getTypeface(FontType.DIN_BOLD))
        mRateTwoTv?.setTypeface(FontProvider.getTypeface(FontType.DIN_BOLD))
        mRateThreeTv?.setTypeface(FontProvider.getTypeface(FontType.DIN_BOLD))
        mRateFourTv?.setTypeface(FontProvider.getTypeface(FontType.DIN_BOLD))
        mTvEdit = findViewById(R.id.tv_edit)
        mRateOneTv?.setOnClickListener(this)
        mRateTwoTv?.setOnClickListener(this)
        mRateThreeTv?.setOnClickListener(this)
        mRateFourTv?.setOnClickListener(this)
        mRlContent = findViewById(R.id.player_rl)
        findViewById<ImageView>(R.id.play_back_iv).apply {
            setImageDrawable(
                OneDrawableUnits.getInstance().createDrawable(R.mipmap.back_grey_btn)
            )
            setOnClickListener(this@PlayerViewActivity)
        }


        mPauseOrStartIv = findViewById<ImageView?>(R.id.pause_start_iv)?.apply {
            setOnClickListener(
                this@PlayerViewActivity
            )
        }
        mPlayerView = findViewById(R.id.syn_player_view)
        // The controller comes from the player view. Every later mPlayerController!! call assumes
        // this lookup found the view.
        mPlayerController = mPlayerView?.playerController
        mPauseOrStartIv?.setImageResource(R.drawable.player_play_icon)
        mProgressLl = findViewById(R.id.progress_ll)
        // Hidden until onPrepareComplete makes it visible. After that, the frame's touch handler
        // flips it between GONE and VISIBLE.
        mProgressLl?.visibility = View.INVISIBLE
        mSeekBar = findViewById(R.id.seek_bar)
        mCurrentPlayTimeTv = findViewById(R.id.current_time_tv)
        mTotalTimeTv = findViewById(R.id.total_time_tv)
        mSeekBar?.setOnSeekBarChangeListener(this)
        initTouchListener()
        /*切换的条件判断*/
        if (UserRoleConfig.isOwnerTeacher() && status != ErrorDetailActivity.JUST_PREVIEW) {
            // The edit button is made visible and clickable only for the owning teacher when the
            // status is not JUST_PREVIEW. Otherwise it keeps its layout state and has no listener.
            mTvEdit?.apply {
                visibility = View.VISIBLE
                setOnClickListener(this@PlayerViewActivity)
            }
        }

    }

    private fun initTouchListener() {
        findViewById<View>(R.id.frame_layout).apply {
            (this as FrameLayout).setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Before preparation finishes, the flag is false and taps are ignored. After
                    // it, the first tap hides the bar (VISIBLE is not GONE) and the next tap shows
                    // it again.
                    if (isProgressLayoutShow) {
                        if (mProgressLl?.visibility == View.GONE) {
                            mProgressLl?.visibility = View.VISIBLE
                        } else {
                            mProgressLl?.visibility = View.GONE
                        }
                    }
                }
                // Returning true consumes every touch on the frame, so nothing under it also
                // reacts.
                true
            }
        }

        // Touches that land on the control bar are consumed there and are not passed on to the
        // frame's toggle handler.
        mProgressLl?.setOnTouchListener { v, event ->
            true
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.play_back_iv -> finish()
            R.id.pause_start_iv -> togglePauseOrResume()
            // Each speed option passes green for its own label and white for the other three, in
            // label order. Tapping the third label, for example, highlights it and sets 1.5f.
            R.id.play_rate_one_tv -> setSpeed(
                R.color.color_22A565,
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.color_ffffff,
                1.0f
            )
            R.id.play_rate_two_tv -> setSpeed(
                R.color.color_ffffff,
                R.color.color_22A565,
                R.color.color_ffffff,
                R.color.color_ffffff,
                1.25f
            )
            R.id.play_rate_three_tv -> setSpeed(
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.color_22A565,
                R.color.color_ffffff,
                1.5f
            )
            R.id.play_rate_four_tv -> setSpeed(
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.color_ffffff,
                R.color.color_22A565,
                2f
            )
            // Sends both the local and the online path as a CwpEditInfo under
            // START_RECORD_CWP_ACTION, then closes this screen.
            R.id.tv_edit -> {
                ContextMessage.sendMsg(
                    CommonConstant.START_RECORD_CWP_ACTION,
                    CwpEditInfo(cwpCourseFile, cwpOnlineUrl)
                )
                finish()
            }

        }
    }

    private fun setSpeed(
        rateOneId: Int,
        rateTwoId: Int,
        rateThreeId: Int,
        rateFourId: Int,
        speed: Float
    ) {
        // The four colours apply to the labels in order. The !! accesses assume findView has
        // already run.
        mRateOneTv!!.setTextColor(resources.getColor(rateOneId))
        mRateTwoTv!!.setTextColor(resources.getColor(rateTwoId))
        mRateThreeTv!!.setTextColor(resources.getColor(rateThreeId))
        mRateFourTv!!.setTextColor(resources.getColor(rateFourId))
        mPlayerController!!.setSpeed(speed)
    }

    /**
     * 切换播放或者暂停
     */
    private fun togglePauseOrResume() {
        // A rejected quick tap returns before `playing` is flipped, so the state and the icon stay
        // as they were.
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        // The flag is flipped first to pick a branch. resumePlayer and pausePlayer then set it
        // again to the same value.
        playing = !playing
        if (playing) {
            resumePlayer()
        } else {
            pausePlayer()
        }
    }

    private fun initCourse(path: String) {
        //全屏
        mPlayerController!!.setPptAllWaysFullScreen(true)
        // Both callbacks are registered before the unzip starts, so prepare and progress events
        // reach this activity once the controller loads.
        mPlayerController!!.setPlayerPrepareCallBack(this)
        mPlayerController!!.setPlayerProgressChangeCallBack(this)

        //取压缩包的文件名（不含扩展名）作为解压目录名
        var name = path.substring(
            path.lastIndexOf("/") + 1,
            path.lastIndexOf(".")
        )
        HLog.d(TAG, "***zipUrl:$path    name:$name")
        // name is the file name between the last slash and the last dot, so for …/cwp/lesson01.zip
        // it is lesson01 and this becomes getDownLoadPath() + "lesson01". This directory is what
        // the controller is later told to load. A path with no dot after its last slash makes the
        // substring above throw.
        var unzipPath = FilePathUtil.getDownLoadPath() + name

        HLog.d(TAG, "---本地路径是: $unzipPath")
        CwpDownloadUnZipManger.cwpUnZipDownload(
            path, object : CwpDownloadUnZipManger.BatchDownloadFinishListener {

                override fun batchDownFinish(courseInfo: CwpDownloadUnZipManger.CwpUnzipAndDownloadInfo) {
                    // clear() runs on every result, before the type is checked.
                    CwpDownloadUnZipManger.clear()
                    when (courseInfo.type) {
                        // Type 2 loads the course. Types 1 and 3 show the failure dialog. Any
                        // other type does nothing, which leaves the player unprepared with no
                        // message.
                        2 -> {
                            if (courseInfo.localPathMap != null) {
                                if (mPlayerController != null) {
                                    // The video path map, when present, is handed over before
                                    // initCourse, so the controller already has it when loading.
                                    mPlayerController!!.setVideoUrlPathMap(courseInfo.localPathMap)
                                }
                            }
                            HLog.d(TAG, "解压后的目录: $unzipPath")
                            mPlayerController!!.initCourse(
                                unzipPath
                            )
                        }
                        1, 3 -> {
                            HLog.d(
                                TAG,
                                "解压或下载失败：code：" + courseInfo.code + ",msg: " + courseInfo.msg
                            )

                            showUnzipFailed()
                        }
                    }
                }
            }
        )

    }

    override fun onPrepareStart() {
        CommonDialogHelper.getInstance().showProgress(false)
    }

    override fun onPrepareComplete() {
        // This order matters: enable the bar toggle, close the progress dialog, size the
        // container, show the bar, then read the duration for the seek bar and total label.
        isProgressLayoutShow = true
        CommonDialogHelper.getInstance().hideProgress()
        initPlayerViewWidthAndHeight()
        mProgressLl!!.visibility = View.VISIBLE
        var mediaDuration: Int = mPlayerController!!.duration
        mPlayerController!!.setVolume(6.0f)
        HLog.d(TAG, "放大系数 ： 6.0")
        Log.d(TAG, "完成: $mediaDuration")
        // The seek bar max is the player duration, and onProgressChange writes the same units into
        // progress, so one seek-bar step is one duration unit.
        mSeekBar!!.max = mediaDuration
        mTotalTimeTv!!.text = TimeUtil.getGapTime(mediaDuration)
        // Leaves the course paused with `playing` false and the play icon shown, so the first tap
        // on the toggle starts playback.
        pausePlayer()
    }

    /**
     * User drags are not applied here. Seeking happens only in onStopTrackingTouch, once the
     * finger lifts.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    /**
     * The sizing divides the real height by the course width and the real width by the course
     * height, then keeps the smaller ratio. realHeight is the screen's longer side and realWidth
     * its shorter one, and this screen is landscape. Example: course 1280x720 on a 1920x1200
     * screen (real height 1920, real width 1200) gives w = 1920/1280 = 1.5 and h = 1200/720 ≈
     * 1.67, so the container becomes 1920x1080.
     */
    private fun initPlayerViewWidthAndHeight() {
        //手机“屏幕”的宽度和高度 mstuRealWidth 长 mstuRealHeight 宽
        val mstuRealWidth = SimpleCommonUtils.realWidth
        val mstuRealHeight = SimpleCommonUtils.realHeight
        // 返回课件的宽度和高度
        var courseWidthHeight: IntArray = mPlayerController!!.getCourseWidthHeight()
        HLog.d(
            TAG,
            "课件的宽高 " + "courseWidthHeight[0]: " + courseWidthHeight[0] + " 高courseWidthHeight[1]: " + courseWidthHeight[1]
        )
        //计算课件宽/高 左右两边相对于 屏幕长/宽的 比例
        //宽 / 宽
        val w: Float = mstuRealHeight * 1.0F / courseWidthHeight[0]
        // 长 / 长
        val h: Float = mstuRealWidth * 1.0F / courseWidthHeight[1]
        //选取课件 宽比例或高比例小的  为缩放比例
        val scaleSize = Math.min(w, h)
        // Both sides use the same factor, so the course aspect ratio is kept, and toInt drops any
        // fraction of a pixel.
        val lastCourseWidth: Int = (courseWidthHeight[0] * scaleSize).toInt()
        val lastCourseHeight: Int = (courseWidthHeight[1] * scaleSize).toInt()
        HLog.d(
            TAG,
            "mstuRealWidth： $lastCourseWidth mstuRealHeight： $lastCourseHeight scaleSize：  $scaleSize"
        )
        // If the container has no layout params yet, wrap-content params (-2, -2) are created;
        // their width and height are overwritten next anyway.
        val mLp = mRlContent!!.layoutParams ?: ViewGroup.LayoutParams(-2, -2)
        mLp.height = lastCourseHeight
        mLp.width = lastCourseWidth
        // 设置外层容器的宽高
        HLog.d(TAG, "setArea 学生原来高=" + mstuRealWidth + " 原来宽=" + mstuRealHeight)
        HLog.d(TAG, "setArea 学生现在高=" + lastCourseHeight + " 现在宽=" + lastCourseWidth)
        mRlContent!!.layoutParams = mLp
    }

    /**
     * Setting progress from code still calls onProgressChanged, but with fromUser false, and that
     * method does nothing.
     */
    override fun onProgressChange(currentProgress: Int) {
        mCurrentPlayTimeTv!!.text = TimeUtil.getGapTime(currentProgress)
        mSeekBar!!.progress = currentProgress
    }

    override fun onPlayComplete() {
        // Posted to the main thread. It resets only the flag and the icon, without touching the
        // controller, so the next toggle tap goes through resumePlayer.
        ViewHandler.runOnMain {
            playing = false
            mPauseOrStartIv!!.setImageResource(R.drawable.player_play_icon)
        }

    }

    override fun onResume() {
        super.onResume()
        if (mPlayerView != null && playing) {
            resumePlayer()
        }
    }

    private fun resumePlayer() {
        // resumePlayer and pausePlayer are the only paths that set the flag, the icon and the
        // controller together. The toggle and prepare code rely on these three staying consistent.
        playing = true
        mPauseOrStartIv!!.setImageResource(R.drawable.player_pause_icon)
        mPlayerController!!.resumePlayer()
    }

    private fun pausePlayer() {
        playing = false
        mPauseOrStartIv!!.setImageResource(R.drawable.player_play_icon)
        mPlayerController!!.pausePlayer()
    }

    override fun onPause() {
        super.onPause()
        // Any exception thrown inside pausePlayer, such as from its !! accesses, is printed
        // instead of escaping onPause.
        try {
            if (mPlayerView != null) {
                pausePlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a student with a non-empty online URL and a status other than JUST_PREVIEW reports. The duration
     * is end minus start in milliseconds, is saved to MMKV, and is also sent as a message.
     */
    override fun onMyDestroy() {
        super.onMyDestroy()
        preViewEndTime = System.currentTimeMillis()
        //只有学生用户才能提交本次的观看时长
        if (!TextUtils.isEmpty(cwpOnlineUrl)
            && UserRoleConfig.isStu()
            && status != ErrorDetailActivity.JUST_PREVIEW
        ) {
            // The duration is a plain millisecond difference. For example, a start of 10_000 and
            // an end of 70_000 gives 60_000. UserBasicsBean.mUserId must be non-null here, or the
            // !! throws.
            val microCourseViewTim = MicroCourseViewTime(
                microCourseId,
                UserBasicsBean.mUserId!!.toLong(),
                preViewEndTime - preViewStartTime
            )
            Log.d(TAG, "onMyDestroy: 准备上报微课观看时长信息microCourseViewTim： $microCourseViewTim")
            // The same object is first stored through MMKVHelper and then sent under
            // ACTION_UPLOAD_COURSE_VIEW_TIME.
            MMKVHelper.saveMicroCourseViewTime(microCourseViewTim)
            ContextMessage.sendMsg(
                CommonConstant.ACTION_UPLOAD_COURSE_VIEW_TIME,
                microCourseViewTim
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Pauses the controller directly without clearing `playing`, so the flag still records
        // whether to resume after the drag.
        mPlayerController!!.pausePlayer()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Seeks to the drop point in both cases. For example, dropping at 30000 while playing
        // calls startPlayer(30000); otherwise the player stays paused at 30000 and the play icon
        // is restored.
        if (playing) {
            mPauseOrStartIv!!.setImageResource(R.drawable.player_pause_icon)
            mPlayerController!!.startPlayer(seekBar.progress)
        } else {
            mPauseOrStartIv!!.setImageResource(R.drawable.player_play_icon)
            mPlayerController!!.pausePlayer(seekBar.progress)
        }
    }

    private fun showUnzipFailed() {
        // A single-button dialog whose only button closes the screen. The second callback is empty
        // because only one button is set up.
        CommonDialogHelper.getInstance().setMsgContent("课件解压失败!")
            .setFirstButtonText("退出")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    finish()
                }

                override fun secButtonClick() {
                }
            }).showSingleDialog(false)
    }
}
