/*
 * A custom ConstraintLayout that shows a wrong-answer image with two HandWritingView layers over
 * it, one for teacher strokes and one for student strokes; the user's role decides which layer is
 * their own and editable. setErrorDetail loads the image through SmartGlideUtil, where the
 * transformation callback records the decoded size and the success callback sizes the image and
 * then loads each strokes file, downloading it when no local copy exists. Each file's strokes are
 * scaled to the decoded image width and restored into its layer. In dynamic (non-preview) mode,
 * extra pages of a fixed height can be added below the image, up to MAX_PAGE_PERCENT. The lowest
 * allowed page count comes from the stroke heights, so existing strokes are never cut off. The
 * decoded image size must be recorded before strokes are scaled, because every width and height
 * calculation divides by or subtracts it.
 */
package com.xh.wronganswer.errordetail.weiget

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.uilib.ondrawable.OneDrawable
import com.xh.common.log.HLog
import com.xh.common.util.FileUtil
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.widget.LoadImageView
import com.xh.common.widget.XhGestureFrameLayout
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.utils.DownloadFileManager
import com.xh.wronganswer.utils.FilePathUtil
import com.xh.wronganswer.utils.HandwritingViewHelper
import com.xh.wronganswer.utils.SimpleCommonUtils
import com.xh.wronganswer.utils.glide.BaseBitmapTransformation
import com.xh.wronganswer.utils.glide.ILoadResultObserver
import com.xh.wronganswer.utils.glide.ScaleBitmapByScreenWidthTransformation
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.XHFileUtil
import com.zhitongyunle.xh_handwriting.HandWritingView

/**
 * 错题详情控件
 */
class ErrorDetailViewGroup : ConstraintLayout, View.OnClickListener {
    /**
     * MAX_PAGE_PERCENT caps mCurrPagePercent: onClick refuses to add past 4 and setBtnPagerState
     * disables the add button at 4.
     */
    companion object {
        private const val TAG = "ErrorDetailViewGroup"

        /**
         * 动态布局最大页码数
         */
        private const val MAX_PAGE_PERCENT = 4
    }

    //当前使用的页数
    private var mCurrPagePercent: Int = 0

    //解码后图片宽
    private var mDecodeImageWidth = 0

    //解码后图片高
    private var mDecodeImageHeight = 0

    //我的笔迹变化的监听
    private var mStrokesChangeObserver: IStrokesChangeObserver? = null

    /**
     * The student strokes URL (here) and the teacher strokes URL (next field) are stored so the
     * LoadImageView click retry can call setErrorDetail again with the same inputs.
     */
    private var mStuStrokesFileUrl: String? = null

    private var mTeaStrokesFileUrl: String? = null

    /**
     * True when edvg_gravity is 0 or absent; chooses TOP rather than CENTER gravity for the
     * gesture container.
     */
    private var mIsGravityTop = true
    /**
     * Read once at construction. It decides which layer is "mine" everywhere: the editable one,
     * the one measured for the minimum page, the one compared with mMyOriginalStrokes and the one
     * written to file.
     */
    private var mIsTeacher = UserRoleConfig.isOwnerTeacher()//身份是老师还是学生：true是老师，false是学生

    //我的笔迹最小页码
    private var mMyStrokesMinPagePercent = -1

    //其它人的笔迹最小页码
    private var mOtherStrokesPagePercent = -1

    //我的笔迹原始内容
    private var mMyOriginalStrokes = ""
    private var mRootView: View? = null
    /**
     * Preview hides the page bar, leaves both layers non-drawable and skips all page-count
     * calculation.
     */
    private var mIsPreviewMode = false//true:预览，false:动态
    var mGestureFrameLayout: XhGestureFrameLayout? = null
    private var mLoadImageView: LoadImageView? = null
    private var mIvStudentError: ImageView? = null
    private var mFlHandWritingArea: FrameLayoutWithLine? = null
    private var mHandWritingViewStu: HandWritingView? = null
    private var mHandWritingViewTea: HandWritingView? = null

    private var mClPagePercent: ConstraintLayout? = null
    private var mtvAddPager: TextView? = null
    private var mBtnAddPager: ImageView? = null
    private var mBtnSubtractPager: ImageView? = null

    //一页的高
    private var mOnePagePercentHeight: Int = 0

    //记录当前图片的URL
    private var mImageUrl: String = ""

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this view as the parent attaches the layout's children to it. The lookups
        // below use rootView, which is this view itself while it has no parent.
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_error_detail_view_group, this)
        //获取自定义属性
        val array = context.obtainStyledAttributes(attrs, R.styleable.ErrorDetailViewGroup, defStyleAttr, 0)
        // Preview is the default when the attribute is not set.
        mIsPreviewMode = array.getBoolean(R.styleable.ErrorDetailViewGroup_edvg_is_preview, true)
        // Only the integer 0 (also the default) means top alignment; any other value gives center.
        mIsGravityTop = array.getInteger(R.styleable.ErrorDetailViewGroup_edvg_gravity, 0) == 0
        // The typed array is recycled only after both attributes have been read.
        array.recycle()

        //初始化控件
        mGestureFrameLayout = rootView.findViewById(R.id.fsl_image_container)
        mLoadImageView = rootView.findViewById(R.id.load_image_view)
        mIvStudentError = rootView.findViewById(R.id.iv_student_error)
        mFlHandWritingArea = rootView.findViewById(R.id.fl_handwriting_area)
        mHandWritingViewStu = rootView.findViewById(R.id.stu_handwriting)
        mHandWritingViewTea = rootView.findViewById(R.id.tea_handwriting)
        mClPagePercent = rootView.findViewById(R.id.cl_page_percent)
        mtvAddPager = rootView.findViewById(R.id.tv_add_page_percent)
        mBtnAddPager = rootView.findViewById(R.id.btn_add_page_percent)
        mBtnSubtractPager = rootView.findViewById(R.id.btn_subtract_page_percent)

        //设置笔迹显示的对齐方式
        mGestureFrameLayout!!.controller.settings.gravity = if (mIsGravityTop) Gravity.TOP else Gravity.CENTER

        //加减页码按钮背景设置
        mBtnAddPager!!.setImageDrawable(OneDrawable.createBgDrawable(context, R.drawable.shape_page_percent_add_selector))
        mBtnSubtractPager!!.setImageDrawable(OneDrawable.createBgDrawable(context,
            R.drawable.shape_page_percent_subtract_selector))

        //默认都不可以画笔迹
        mHandWritingViewTea!!.canDraw = false
        // Both layers start read-only. restoreStrokes later enables only the user's own layer, and
        // only outside preview mode.
        mHandWritingViewStu!!.canDraw = false

        //预览模式隐藏加减页码栏
        if (mIsPreviewMode) {
            mClPagePercent!!.visibility = View.GONE
        } else {
            //动态布局模式要设置
            mClPagePercent!!.visibility = View.VISIBLE
            mtvAddPager!!.visibility = View.VISIBLE
            mBtnAddPager!!.visibility = View.VISIBLE
            mBtnSubtractPager!!.visibility = View.VISIBLE
            // Both page buttons go to onClick, which tells them apart by view id.
            mBtnAddPager!!.setOnClickListener(this)
            mBtnSubtractPager!!.setOnClickListener(this)
        }

        //计算笔迹画板一页的高
        mOnePagePercentHeight = SimpleCommonUtils.realHeight / 2
        // initListener reads mIsPreviewMode and mIsTeacher, so it must run after the attributes
        // are read.
        initListener()
        mImageUrl = ""
    }

    private fun initListener() {
        // A click on the load view reloads the image and both stroke files from the stored URLs,
        // which lets a failed load be retried.
        mLoadImageView!!.clickObserver = {
            setErrorDetail(mImageUrl, mTeaStrokesFileUrl, mStuStrokesFileUrl)
        }
        if (!mIsPreviewMode) {
            // Only the user's own layer is watched. Each pen-up and each saved geometry shape
            // recomputes the button state with isStrokesChange true, and that can also fire the
            // strokes-change observer.
            val handWritingView = if (mIsTeacher) mHandWritingViewTea else mHandWritingViewStu
            handWritingView!!.setMotionEventCallback {
                if (it.action == MotionEvent.ACTION_UP) {
                    setBtnPagerState(true)
                }
            }
            handWritingView.setGeometryViewListener(object : HandWritingView.IGeometryViewListener {
                override fun onCancelGeometry(handWritingView: HandWritingView) {
                }

                override fun onSaveGeometry(handWritingView: HandWritingView) {
                    setBtnPagerState(true)
                }
            })
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeated clicks are dropped before any page change happens.
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) return
        when (v?.id) {
            R.id.btn_add_page_percent -> {//按钮加一页
                // Any geometry shape in progress on the own layer is cancelled before the page
                // count changes.
                cancelGeometryView()
                if (mCurrPagePercent == MAX_PAGE_PERCENT) return //已经到最大页数就不再加了
                mCurrPagePercent++
                initHandwritingArea()
            }
            R.id.btn_subtract_page_percent -> { //按钮减一页
                cancelGeometryView()
                //减按钮只有在当前页数大于我的笔迹栏数才允许减一页，否则会把我的笔迹给影藏掉
                if (mCurrPagePercent <= getCurrMinPagePercent(false)) {
                    // Removing a page is refused when the current count is already at or below the
                    // minimum that the live strokes need, whether mine or the other side's. The
                    // button state is refreshed instead, which hides or disables the minus button.
                    setBtnPagerState(false)
                    return
                }
                mCurrPagePercent--
                initHandwritingArea()
            }
        }
    }

    /**
     * 根据加页或减页来改变笔迹窗口大小
     */
    private fun initHandwritingArea() {
        //当前的布局高度
        val currLayoutHeight = mDecodeImageHeight + mOnePagePercentHeight * mCurrPagePercent
        // The layout height is the image height plus one page unit per page. For example, with
        // image height 800, page unit 600 and 2 pages, it is 2000. Only dynamic mode resizes the
        // container, capped at the root's current height, but the own layer is always given the
        // full uncapped height.
        if (!mIsPreviewMode && mGestureFrameLayout != null) {//动态布局才处理
            val currLayoutParams = mGestureFrameLayout!!.layoutParams
            //这个高度可能会超过根布局的高，超过了就用根布局的高
            currLayoutParams.height = currLayoutHeight.coerceAtMost(mRootView!!.height)
            mGestureFrameLayout!!.layoutParams = currLayoutParams
        }
        //我的笔迹画板的高度跟随当前布局高度
        initHandwritingArea2(true, currLayoutHeight)
        Log.d(TAG, "initHandwritingArea: mCurrPagePercent=$mCurrPagePercent")
        // Buttons are recomputed after each resize with isStrokesChange false, so page changes
        // alone never notify the observer.
        setBtnPagerState(false)
    }

    /**
     * There are three outcomes. If the current page count is above the minimum, minus is enabled
     * and shown and the add label is hidden. If it is not above the minimum but is at MAX, minus
     * is shown but disabled. Otherwise minus is hidden and the add label is shown. For example,
     * current 2 with minimum 1 is the first case; current 0 with minimum 0 is the third.
     */
    private fun setBtnPagerState(isStrokesChange: Boolean) {
        mBtnAddPager!!.isEnabled = mCurrPagePercent != MAX_PAGE_PERCENT
        if (mCurrPagePercent > getCurrMinPagePercent(isStrokesChange)) {
            Log.d(TAG, "setBtnPagerState: mCurrPagePercent=$mCurrPagePercent")
            //此时加减按钮都显示出来
            mBtnSubtractPager?.isEnabled = true
            mtvAddPager?.visibility = View.GONE
            mBtnSubtractPager?.visibility = View.VISIBLE
        } else if (mCurrPagePercent == MAX_PAGE_PERCENT) {
            //现在当前页数是最大页数，所以只显示减
            mtvAddPager?.visibility = View.GONE
            mBtnSubtractPager!!.isEnabled = false
            mBtnSubtractPager?.visibility = View.VISIBLE
        } else {
            //其它情况要隐藏减
            mBtnSubtractPager!!.isEnabled = false
            mtvAddPager?.visibility = View.VISIBLE
            mBtnSubtractPager?.visibility = View.GONE
        }
    }

    /**
     * 设置错题详情
     *
     * @param imageUrl
     * 错题图片的URL
     * @param teaStrokesFileUrl
     * 老师笔迹的URL
     * @param stuStrokesFileUrl
     * 学生笔迹的URL
     */
    fun setErrorDetail(imageUrl: String, teaStrokesFileUrl: String?, stuStrokesFileUrl: String?) {
        // The inputs are stored before loading so that a retry click reuses them.
        mImageUrl = imageUrl
        mTeaStrokesFileUrl = teaStrokesFileUrl
        mStuStrokesFileUrl = stuStrokesFileUrl
        // The loading state stays until either onLoadSuccess or onLoadFailed replaces it.
        mLoadImageView?.setLoadType(LoadImageView.LoadType.LOADING)
        Log.d(TAG,
            "setErrorDetail: imageUrl=$imageUrl teaStrokesFileUrl=$teaStrokesFileUrl stuStrokesFileUrl=$stuStrokesFileUrl")

        //加载图片
        SmartGlideUtil.loadImage(mImageUrl, ScaleBitmapByScreenWidthTransformation(context,
            mImageUrl, 1.0f, object :
                BaseBitmapTransformation.IOriginalBitmapLoadObserver {
                // Records the decoded size, which setSizeByBitmap and the stroke scaling later
                // read; until it is recorded, both values are still 0.
                override fun onOriginalWidthAndHeight(
                    originWidth: Int,
                    originHeight: Int,
                    decodeWidth: Int,
                    decodeHeight: Int
                ) {
                    Log.d(TAG,
                        "initData: 原图宽=$originWidth，原图高=$originHeight，压缩后宽=$decodeWidth，压缩后高=$decodeHeight")
                    recordDecodeImageSize(decodeWidth, decodeHeight)
                }

            }), object :
            ILoadResultObserver {
            override fun onLoadSuccess(resource: Bitmap?, vararg otherTags: Any?) {
                // A null bitmap is treated as a failed load, and no strokes are loaded.
                if (resource == null) {
                    mLoadImageView?.setLoadType(LoadImageView.LoadType.LOAD_FAIL)
                    return
                }
                // The image is sized first; stroke loading follows and scales against the recorded
                // decoded width.
                setSizeByBitmap(resource)
                setStrokesContent(teaStrokesFileUrl, stuStrokesFileUrl)
                mLoadImageView?.setLoadType(LoadImageView.LoadType.LOAD_SUCCESS)
            }

            override fun onLoadFailed(errorMsg: String?) {
                mLoadImageView?.setLoadType(LoadImageView.LoadType.LOAD_FAIL)
            }
        })
    }

    /**
     * 记录解码后图片的宽高
     */
    private fun recordDecodeImageSize(
        decodeWidth: Int,
        decodeHeight: Int
    ) {
        mDecodeImageWidth = decodeWidth
        mDecodeImageHeight = decodeHeight
    }

    /**
     * 设置两个笔迹的显示内容
     */
    fun setStrokesContent(teaStrokesFileUrl: String?, stuStrokesFileUrl: String?) {
        // The teacher edits the teacher layer and the student edits the student layer; the other
        // side's layer is display only.
        if (mIsTeacher) {//老师角色：老师的笔迹是自己画的，所以可以画
            setHandwritingViewConfig(mHandWritingViewTea, true, teaStrokesFileUrl)
            //学生的笔迹是别人画的，所以不能画
            setHandwritingViewConfig(mHandWritingViewStu, false, stuStrokesFileUrl)
        } else {//学生角色
            //老师的笔迹是别人画的，所以不能画
            setHandwritingViewConfig(mHandWritingViewTea, false, teaStrokesFileUrl)
            //学生的笔迹是自己画的，所以可以画
            setHandwritingViewConfig(mHandWritingViewStu, true, stuStrokesFileUrl)
        }

        //延迟500毫秒后计算一下加减按钮选中状态
        postDelayed({
            // The button state is recomputed once after 500 ms. Downloads may still be running
            // then, and each one calls checkMinPagePercent again when it completes.
            setBtnPagerState(false)
        }, 500)
    }

    /**
     * 设置笔迹的配置
     *
     * @param strokesFileUrl
     * 笔迹的URL
     * @param canDraw
     * 是否可以画笔迹，true可以，false不可以
     */
    private fun setHandwritingViewConfig(handWritingView: HandWritingView?, canDraw: Boolean, strokesFileUrl: String?) {
        //笔迹有可能为空的情况，只要有一边为空也会进入这里来
        if (TextUtils.isEmpty(strokesFileUrl)) {
            //更新页码
            if (canDraw)
                // With no strokes URL, that side's minimum page is 0, and the layer is initialized
                // with an empty path.
                mMyStrokesMinPagePercent = 0
            else
                mOtherStrokesPagePercent = 0
            initHandwritingViewConfig(handWritingView, canDraw, "")
        } else {//笔迹链接存在，读取里面的文件内容
            // FilePathUtil maps the URL to a local path. A download happens only when that path is
            // non-empty and no file exists at it; otherwise the path is loaded directly.
            val localFilePath = FilePathUtil.getLocalFilePathByOnlineUrl(strokesFileUrl!!)
            //本地没有的需要下载下来
            if (!TextUtils.isEmpty(localFilePath) && !FileUtil.isFileExist(localFilePath)) {
                Log.d(TAG, "setHandwritingViewConfig: 需要去下载笔记")
                DownloadFileManager.downloadFile(strokesFileUrl,
                    localFilePath,
                    object : DownloadFileManager.DownloadFileObserver {
                        override fun onStartDownload(isOutSide: Boolean) {
                        }

                        // On success, the path computed before the download is used, not the
                        // localPath argument.
                        override fun onDownloadSuccess(localPath: String, vararg objectParameter: Any?) {
                            //本地路径
                            initHandwritingViewConfig(handWritingView, canDraw, localFilePath)
                        }

                        override fun onDownloadProgress(currentProgress: Int) {
                        }

                        override fun onDownloadFailed(code: Int, msg: String?) {
                            // A failure only shows a toast. The layer is not restored and that
                            // side's minimum-page field is not updated.
                            ToastUtils.showShort("笔迹下载失败...")
                        }
                    })
            } else {//资源已经下载到本地，直接加载本地资源
                Log.d(TAG, "setHandwritingViewConfig: 笔记已下载，直接去显示")
                initHandwritingViewConfig(handWritingView, canDraw, localFilePath)
            }
        }
    }

    //检查最小页码，如果存在最小页码就设置到当前页码上
    private fun checkMinPagePercent() {
        // Both fields start at -1 and stay there until each side has reported. Once both are
        // known, the current page becomes the larger value (for example, mine 1 and other 2 gives
        // 2) and the layout is rebuilt.
        if (mMyStrokesMinPagePercent != -1 && mOtherStrokesPagePercent != -1) {
            mCurrPagePercent = Math.max(mMyStrokesMinPagePercent, mOtherStrokesPagePercent)
            initHandwritingArea()
        }
    }

    /**
     * 初始化笔迹画板
     *
     * @param localFilePath
     * 笔迹文件的本地路径
     * @param canDraw
     * 笔迹画板是否可以绘制
     * @param handWritingView
     * 某个笔迹画板
     */
    private fun initHandwritingViewConfig(handWritingView: HandWritingView?, canDraw: Boolean, localFilePath: String) {
        // A null layer is ignored entirely, so no minimum page is recorded for it.
        if (handWritingView != null) {
            //读取文本中的笔迹字符串
            val fileStrokes = FileUtil.readFile(localFilePath)
            Log.d(TAG,
                "initHandwritingViewConfig: canDraw=$canDraw localFilePath=$localFilePath this=$handWritingView fileStrokes=$fileStrokes")
            //笔迹内容为空直接去加载图，不用处理笔迹了
            val fileStrokesWidthAndHeight = HandwritingViewHelper.getWidthAndHeight2(fileStrokes)
            // getWidthAndHeight2 gives null when the strokes carry no usable size. That path
            // restores with scale 1, gives the layer a height of 0 and sets the side's minimum
            // page to 0.
            if (fileStrokesWidthAndHeight != null) {//笔迹宽高有效才处理
                val strokesWidth = fileStrokesWidthAndHeight[0]
                val strokesHeight = fileStrokesWidthAndHeight[1]
                // The scale is decoded image width divided by stroke canvas width, for example
                // 1080 / 1440 = 0.75.
                val scaleWidthSize = mDecodeImageWidth * 1.0f / strokesWidth
                Log.d(TAG,
                    "initHandwritingViewConfig: 笔记宽=" + strokesWidth + ",笔记高" + strokesHeight + " scaleWidthSize=" + scaleWidthSize)
                //这里传进去的是缩放比例就是图片显示的宽除以笔迹的宽
               restoreStrokes(handWritingView, scaleWidthSize, canDraw, fileStrokes)
                // The layer gets the scaled stroke height, for example 2400 × 0.75 = 1800.
                initHandwritingArea2(canDraw, (strokesHeight * scaleWidthSize).toInt())
                //动态布局才处理
                if (!mIsPreviewMode) {
                    // Strokes that fit within the image need no extra page. Otherwise the excess
                    // is divided by the page unit and rounded up: (1800 − 800) / 600 ≈ 1.67, which
                    // gives 2.
                    if (strokesHeight * scaleWidthSize <= mDecodeImageHeight) {
                        if (canDraw)//笔迹高不大于图片高，说明自已笔迹没有超过1页
                            mMyStrokesMinPagePercent = 0
                        else//是否是他人的笔迹
                            mOtherStrokesPagePercent = 0
                    } else {//笔迹超过了一页，所以要使用超出高度除以一页高
                        if (canDraw)
                            mMyStrokesMinPagePercent =
                                Math.ceil(((strokesHeight * scaleWidthSize - mDecodeImageHeight) / mOnePagePercentHeight).toDouble())
                                    .toFloat().toInt()
                        else
                            mOtherStrokesPagePercent =
                                Math.ceil(((strokesHeight * scaleWidthSize - mDecodeImageHeight) / mOnePagePercentHeight).toDouble())
                                    .toFloat().toInt()
                    }
                    // Each side calls this after reporting, but the page count changes only once
                    // both sides are known.
                    checkMinPagePercent()
                }
            } else {//笔迹为空，只有图片可见
               restoreStrokes(handWritingView, 1f, canDraw, fileStrokes)
                initHandwritingArea2(canDraw, 0)
                //动态布局才处理
                if (!mIsPreviewMode) {
                    if (canDraw)//如果笔迹是空的没有就是没有换页
                        mMyStrokesMinPagePercent = 0
                    else
                        mOtherStrokesPagePercent = 0
                    checkMinPagePercent()
                }
            }
        }
    }

    /**
     * The layer is chosen from the role and canDraw, so canDraw true always means the user's own
     * layer. Its width is set to the decoded image width and its height to the given value.
     */
    private fun initHandwritingArea2(canDraw: Boolean, handWritingViewHeight: Int) {
        Log.d(TAG, "initHandwritingArea2:canDraw=$canDraw handWritingViewHeight=$handWritingViewHeight")
        val handWritingView = if (mIsTeacher) {//老师角色
            if (canDraw) mHandWritingViewTea else mHandWritingViewStu
        } else {//学生角色
            if (canDraw) mHandWritingViewStu else mHandWritingViewTea
        }
        //画笔的高度设置
        val layoutParams = handWritingView?.layoutParams
        layoutParams?.width = mDecodeImageWidth
        layoutParams?.height = handWritingViewHeight
        // This fails with an exception if the chosen layer is missing from the layout.
        handWritingView!!.layoutParams = layoutParams
    }

    private fun restoreStrokes(
        handWritingView: HandWritingView,
        scaleSize: Float,
        canDraw: Boolean,
        fileStrokes: String
    ) {
        //设置笔迹的缩放比例
        handWritingView.setStrokesScaleOffset(scaleSize)
        // The strokes are restored after the scale offset is set.
        handWritingView.restoreToImage(fileStrokes)
        //预览模式不写笔迹
        if (!mIsPreviewMode) {
            handWritingView.canDraw = canDraw
            if (canDraw)//我的笔迹保存起来
                // The own strokes as loaded become the baseline that getCurrMinPagePercent
                // compares against to detect edits.
                mMyOriginalStrokes = fileStrokes
        }
    }

    /**
     * 按照设置的图片来设置宽高
     *
     * @param decodeBitmap
     * 图片
     */
    private fun setSizeByBitmap(decodeBitmap: Bitmap) {
        // The bitmap is shown at its decoded size. The handwriting frame takes the image width and
        // is given the image height as its head height.
        if (mIvStudentError != null) {
            mIvStudentError!!.setImageBitmap(decodeBitmap)
            HLog.d(TAG, "setSizeByBitmap: mDecodeImageWidth=$mDecodeImageWidth mDecodeImageHeight=$mDecodeImageHeight")
            //先处理笔迹画板
            val currLayoutParams = mFlHandWritingArea?.layoutParams
            currLayoutParams?.width = mDecodeImageWidth
            mFlHandWritingArea?.layoutParams = currLayoutParams
            mFlHandWritingArea?.setHeadImageHeight(mDecodeImageHeight)
            //图片处理成缩放后的大小
            val currLayoutParams2 = mIvStudentError!!.layoutParams
            currLayoutParams2.width = mDecodeImageWidth
            currLayoutParams2.height = mDecodeImageHeight
            mIvStudentError!!.layoutParams = currLayoutParams2
        }
    }

    /**
     * 把老师或学生的笔迹写到本地文件
     */
    fun writeStrokesToFile(): String {
        // Only the user's own layer is saved. Empty strokes return "" and create no file.
        // Otherwise the timestamped path is returned, and the create and write results are only
        // logged.
        val strokes = if (mIsTeacher) {//老师
            mHandWritingViewTea!!.getStrokes(true)
        } else {//学生
            mHandWritingViewStu!!.getStrokes(true)
        }
        Log.d(TAG, "writeStrokesToFile: strokes=$strokes")
        if (TextUtils.isEmpty(strokes)) return ""
        val strokesFilePath = FilePathUtil.getFilePathWithTime()
        val result1 = XHFileUtil.createOrExistsFile(strokesFilePath)
        val result2 = FileUtil.writeFile(strokesFilePath, strokes, false)
        Log.d(TAG, "writeToFile: strokesFilePath=$strokesFilePath createOrExistsFile=$result1 fileResult=$result2")
        return strokesFilePath
    }

    /**
     * Only the own layer's geometry is cancelled, matching the layer that onClick changes pages
     * for.
     */
    private fun cancelGeometryView() {
        if (mIsTeacher) {
            mHandWritingViewTea?.cancelGeometryView()
        } else {
            mHandWritingViewStu?.cancelGeometryView()
        }
    }

    /**
     * Takes the own layer's current strokes as the new baseline, so later checks treat them as
     * unchanged.
     */
    fun initMyOriginalStrokes() {
        mMyOriginalStrokes = if (mIsTeacher) { //老师
            mHandWritingViewTea!!.getStrokes(true)
        } else {//学生
            mHandWritingViewStu!!.getStrokes(true)
        }
    }

    /**
     * Finds the smallest page count the content needs right now. It measures the own layer's live
     * strokes with getStrokesWidthAndHeight, takes the height above the image divided by the page
     * unit and rounds up, then raises the result to at least mOtherStrokesPagePercent. For
     * example, (1500 − 800) / 600 ≈ 1.17, which gives 2. Strokes shorter than the image can give 0
     * or less, such as (100 − 800) / 600, which gives −1.
     */
    private fun getCurrMinPagePercent(isStrokesChange: Boolean): Int {
        val strokes = if (mIsTeacher) { //老师
            mHandWritingViewTea!!.getStrokes(true)
        } else {//学生
            mHandWritingViewStu!!.getStrokes(true)
        }
        //我的笔迹和原始内容不同时通知笔迹发生了变化
        if (isStrokesChange && !TextUtils.equals(strokes, mMyOriginalStrokes)) {
            // The observer fires only for edit checks (pen-up or saved geometry), and only when
            // the live strokes differ from the baseline.
            mStrokesChangeObserver?.onStrokesChange()
        }
        val strokesWidthAndHeight = HandwritingViewHelper.getStrokesWidthAndHeight(strokes)
        val currStrokesMinPagePercent = if (strokesWidthAndHeight != null) Math.ceil(
            ((strokesWidthAndHeight[1] - mDecodeImageHeight) * 1.0f / mOnePagePercentHeight).toDouble()
        ).toFloat().toInt() else 0
        val coerceAtLeast = currStrokesMinPagePercent.coerceAtLeast(mOtherStrokesPagePercent)
        Log.d(
            TAG,
            "getCurrMinPagePercent: 我的笔迹页码=" + currStrokesMinPagePercent + " 其他笔迹页码" + mOtherStrokesPagePercent + " coerceAtLeast=" + coerceAtLeast
                + " mcurr=" + mCurrPagePercent
        )
        return coerceAtLeast
    }

    /**
     * Returns the layer the current role can draw on.
     */
    fun getDrawHandWritingView() = if(mIsTeacher) mHandWritingViewTea else mHandWritingViewStu

    /**
     * Only one observer is kept; passing null removes it.
     */
    fun registerStrokesChangeObserver(observer: IStrokesChangeObserver?) {
        mStrokesChangeObserver = observer
    }

    /**
     * Called when the user's own strokes differ from the recorded baseline after an edit.
     */
    interface IStrokesChangeObserver {
        fun onStrokesChange()
    }
}
