/*
 * Wraps an embedded HandWritingToolViewClean in a ConstraintLayout toolbar and adds a close
 * button, a gesture/handwriting switch and previous/next page buttons around it. The constructor
 * inflates the layout and reads the visibility flags and layoutStyle (0, 1 or 2) from styled
 * attributes. It passes the same TypedArray to the inner tool view, then applies visibility and
 * sizing through changeLayoutParams. Most public methods forward to the inner tool view, some
 * behind a null check and some with `!!`. Only the close and page-toggle observers are kept here;
 * every other observer is registered on the inner view.
 */
package com.xh.handwritingtool.weiget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.xh.handtoolview.R
import com.xh.handwritingtool.bean.HandWritingToolMoreConfig
import com.xh.handwritingtool.bean.InitialPenColor
import com.xh.handwritingtool.bean.InitialPenSize
import com.xh.handwritingtool.listener.HandToolObserver
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper
import com.zhitongyunle.xh_handwriting.ScrollHandWritingView

/**
 *
 *  手写工具
 */
open class HandWritingToolView : ConstraintLayout, View.OnClickListener {

    companion object {
        private const val TAG = "HandWritingToolView"
    }


    /*根布局*/
    private var mClLayout: ConstraintLayout? = null

    /*关闭按钮*/
    private var mBtnCloseActivity: ImageView? = null

    /*手势切换集合布局*/
    private var mLlSwitchToggle: LinearLayout? = null

    /*手势切换文本*/
    private var mTvSwitchToggle: TextView? = null
    /*click覆盖*/
    private var mCoverView: View? = null

    /*切换上一页按钮*/
    private var mBtnLastToggle: ImageView? = null

    /*切换下一页按钮*/
    private var mBtnNextToggle: ImageView? = null


    /*手写工具*/
    private var mHandWritingToolViewClean: HandWritingToolViewClean? = null

    /*最左边占位View*/
    private var mSpacerLeft: View? = null

    /*最右边占位View*/
    private var mSpacerRight: View? = null
    /*模式*/
    private var layoutStyle = 0


    ///////////////////////////////////侦听////////////////////////////////////////////
    /*关闭页面侦听*/
    private var mCloseActivityObserver: HandToolObserver.ICloseActivityObserver? = null


    /**
     * Code-only construction; chains through the attrs constructor to the primary one with
     * defStyleAttr 0, isTeacher true and isBaiFenYunApp false.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The path used when inflating from XML. It fixes isTeacher to true and isBaiFenYunApp to
     * false, and those values reach the inner tool view's initAttributes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        true,
        false
    )

    /**
     * Lets code choose the two flags without attributes. With attrs null every styled attribute
     * takes its default, so the close, gesture and page buttons start hidden and layoutStyle is 0.
     */
    constructor(context: Context, isTeacher: Boolean, isBaiFenYunApp: Boolean) : this(
        context,
        null,
        isTeacher,
        isBaiFenYunApp
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        isTeacher: Boolean,
        isBaiFenYunApp: Boolean
    ) : this(
        context,
        attrs,
        0,
        isTeacher,
        isBaiFenYunApp
    )

    /**
     * Every other constructor ends here. The order matters: views are looked up first, then the
     * TypedArray is read and handed to the inner view before recycle. The visibility setters run
     * before changeLayoutParams because style 2's margin logic reads the visibilities they set.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        isTeacher: Boolean,
        isBaiFenYunApp: Boolean
    ) : super(context, attrs, defStyleAttr) {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search this view's own children.
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_hand_writing_tool_view_more, this)
        mClLayout = rootView.findViewById(R.id.cl_layout)
        mCoverView = rootView.findViewById(R.id.cover_view_hand_write_tool_view_clean);
        mBtnCloseActivity = rootView.findViewById(R.id.btn_close_activity)
        mLlSwitchToggle = rootView.findViewById(R.id.ll_switch_toggle_gesture)
        mTvSwitchToggle = rootView.findViewById(R.id.tv_switch_toggle_gesture)
        mBtnLastToggle = rootView.findViewById(R.id.btn_last_page_toggle_gesture)
        mBtnNextToggle = rootView.findViewById(R.id.btn_next_page_toggle_gesture)
        mHandWritingToolViewClean = rootView.findViewById(R.id.hand_write_tool_view_clean)
        mSpacerLeft = rootView.findViewById(R.id.spacer_view_left)
        mSpacerRight = rootView.findViewById(R.id.spacer_view_right)

        //初始化属性
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HandWritingToolView)
        //关闭按钮
        val closeButtonVisibility =
            ta.getBoolean(R.styleable.HandWritingToolView_htv_close_button_visibility, false)
        //手势开关
        val switchToggleGestureVisibility =
            ta.getBoolean(R.styleable.HandWritingToolView_htv_switch_toggle_gesture_visibility, false)
        //切换页面
        val changePageButtonVisibility =
            ta.getBoolean(R.styleable.HandWritingToolView_htv_change_page_visibility, false)
        //模式
        layoutStyle = ta.getInt(R.styleable.HandWritingToolView_htv_layout_style, 0)
        // The inner tool view reads its own attributes from the same TypedArray, so this call must
        // come before recycle; it throws if the layout lacks hand_write_tool_view_clean.
        mHandWritingToolViewClean!!.initAttributes(ta,isTeacher,isBaiFenYunApp)
        ta.recycle()

        //左右占位
        mSpacerLeft?.visibility = if (layoutStyle == 2) View.VISIBLE else View.GONE
        // Both spacers show only in style 2. The two conditions are written differently but agree:
        // style 2 gives VISIBLE and any other value gives GONE.
        mSpacerRight?.visibility = if (layoutStyle != 2) View.GONE else View.VISIBLE
        setBtnCloseVisibility(closeButtonVisibility)
        // In style 2 this also forces handwriting mode via toggleSwitchGesture(false). The cover
        // view therefore starts hidden and Build.MODEL is added to the helper's special devices.
        setToggleSwitchVisibility(switchToggleGestureVisibility)
        setChangePageButtonVisibility(changePageButtonVisibility)
        mBtnCloseActivity?.setOnClickListener(this)
        mLlSwitchToggle?.setOnClickListener(this)
        mBtnLastToggle?.setOnClickListener(this)
        mBtnNextToggle?.setOnClickListener(this)
        // Must follow the visibility setters, since the style 2 branch computes margins from the
        // current button visibilities.
        changeLayoutParams()
    }

    /**
     * changeLayoutParams
     * 描述 ：{@link HandWritingToolView#layoutStyle}
     */
    @SuppressLint("ResourceType")
    private fun changeLayoutParams() {

        // Sizes the root layout by layoutStyle: style 0 wraps its width at 40dp tall, style 1
        // wraps its height at 40dp wide, and style 2 wraps its width at 54dp tall on a white
        // background. Any other value keeps the current size and margin and only resets the
        // background to transparent.
        val clLayoutParams = mClLayout!!.layoutParams
        val mHandWritingToolLayoutParams =
            mHandWritingToolViewClean!!.layoutParams as MarginLayoutParams
        // Transparent unless style 2 picks white. It is reapplied on every call, so moving from
        // style 2 back to 0 or 1 clears the white background.
        var bgLayoutDrawable = R.color.color_transparent
        when (layoutStyle) {
            0/*水平[上]*/
            -> {
                clLayoutParams.apply {
                    this.width = LayoutParams.WRAP_CONTENT
                    this.height = context.resources.getDimension(R.dimen.dp_40).toInt()
                }
                // Reset to 0 so a switch away from style 2 drops the margin it set.
                mHandWritingToolLayoutParams.leftMargin = 0
            }
            1/*垂直[左]*/
            -> {
                clLayoutParams.apply {
                    this.width = context.resources.getDimension(R.dimen.dp_40).toInt()
                    this.height = LayoutParams.WRAP_CONTENT
                }
                mHandWritingToolLayoutParams.leftMargin = 0

            }
            2/*水平 学习机模式*/
            -> {
                clLayoutParams.apply {
                    this.width = LayoutParams.WRAP_CONTENT
                    this.height = context.resources.getDimension(R.dimen.dp_54).toInt()
                }
                // changeMarginLeft on the next line rewrites leftMargin on this same params
                // object, so the margin that ends up applied is the 0 or 10dp it picks.
                mHandWritingToolLayoutParams.leftMargin =
                    context.resources.getDimension(R.dimen.dp_20).toInt()
                bgLayoutDrawable = R.color.color_FFFFFF
                changeMarginLeft()
            }
        }
        // Assigning the params back makes the view request a new layout; changing the fields alone
        // would not do that.
        mClLayout!!.layoutParams = clLayoutParams
        mHandWritingToolViewClean!!.layoutParams = mHandWritingToolLayoutParams
        // Resolves the color resource to a color int before applying it as the background.
        mClLayout!!.setBackgroundColor(context.resources.getColor(bgLayoutDrawable))
    }

    /**
     * changeMarginLeft
     * 描述 ：动态添加切换上一页按钮的Margin
     */
    @SuppressLint("ResourceType")
    private fun changeMarginLeft() {
        // Called only from the style 2 branch. Cases: close and switch both gone with page buttons
        // shown give the previous-page button 4dp and the inner tool 10dp; all three gone give
        // 10dp and 0; if close or switch is visible, both get 10dp. Later visibility setters do
        // not rerun this.
        val mMarginLeft4 = context.resources.getDimension(R.dimen.dp_4).toInt()
        val mMarginLeft10 = context.resources.getDimension(R.dimen.dp_10).toInt()
        // The cast throws if the previous-page button is missing, because a null value cannot be
        // cast to the non-null type.
        val mLastToggleLayoutParams = mBtnLastToggle?.layoutParams as MarginLayoutParams
        if (mBtnCloseActivity?.visibility == View.GONE &&
            mLlSwitchToggle?.visibility == View.GONE
        ) {
            if (mBtnLastToggle?.visibility == View.VISIBLE) {
                mLastToggleLayoutParams.leftMargin = mMarginLeft4
            } else {
                mLastToggleLayoutParams.leftMargin = mMarginLeft10
            }
        } else {
            mLastToggleLayoutParams.leftMargin = mMarginLeft10
        }
        // Reassigned so the new margin triggers a layout pass.
        mBtnLastToggle?.layoutParams = mLastToggleLayoutParams

        val mHandWritingToolLayoutParams = mHandWritingToolViewClean?.layoutParams as MarginLayoutParams
        if (mBtnCloseActivity?.visibility == View.GONE &&
            mLlSwitchToggle?.visibility == View.GONE
        ) {
            if (mBtnLastToggle?.visibility == View.GONE) {
                mHandWritingToolLayoutParams.leftMargin = 0
            } else {
                mHandWritingToolLayoutParams.leftMargin = mMarginLeft10
            }
        } else {
            mHandWritingToolLayoutParams.leftMargin = mMarginLeft10
        }
        mHandWritingToolViewClean?.layoutParams = mHandWritingToolLayoutParams
    }

    /**
     * setBtnCloseVisibility
     * 描述 ：设置 关闭 按钮的显示方式
     * 参数 ：isVisibility
     */
    fun setBtnCloseVisibility(isVisibility: Boolean): HandWritingToolView {
        // Returns this for chaining. Style 2 margins are not recomputed here; they update only
        // when changeLayoutParams runs again.
        mBtnCloseActivity?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        return this
    }

    /**
     * setToggleSwitchVisibility
     * 描述 ：设置 手势切换 开关
     * @param isVisibility 显示手势按钮
     */
    fun setToggleSwitchVisibility(isVisibility: Boolean): HandWritingToolView {
        mLlSwitchToggle?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        // In style 2, every call resets to handwriting mode, whether the switch is being shown or
        // hidden.
        if (layoutStyle == 2) {
            toggleSwitchGesture(false)
        }
        return this
    }


    /**
     * setChangePageButtonVisibility
     * 描述 ：设置 切换上一页 下一页 按钮是否显示
     * 参数 ：true 显示 切换页面按钮
     */
    fun setChangePageButtonVisibility(isVisibility: Boolean): HandWritingToolView {
        // Previous and next are always shown or hidden together.
        mBtnLastToggle?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        mBtnNextToggle?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        return this
    }


    /**
     * setCloseButtonRes
     * 描述 ：设置 关闭 按钮 的图标
     * 参数 ：resId
     */
    fun setCloseButtonRes(resId: Int) {
        // Throws if the close button is missing from the layout.
        mBtnCloseActivity!!.setImageResource(resId)
    }


    /**
     * @description 设置是否开启画弧线2功能标志
     * @param hasGraphicsArc2 是否开启画弧线2功能标志
     */
    fun setHasGraphicsArc2(hasGraphicsArc2: Boolean) {
        mHandWritingToolViewClean!!.setHasGraphicsArc2(hasGraphicsArc2)
    }

    /**
     * @description 设置画板的背景颜色
     * @param drawableResId 画板背景色
     */
    fun setConvertViewBackground(drawableResId: Int) {
        mHandWritingToolViewClean!!.setConvertViewBackground(drawableResId)
    }

    /**
     * Reapplies sizes and margins for the new style, then passes the style to the inner tool view.
     * Unlike the constructor path, it does not call setToggleSwitchVisibility, so a later switch
     * to style 2 does not force handwriting mode.
     */
    fun setLayoutStyle(layoutStyle: Int) {
        this.layoutStyle = layoutStyle
        changeLayoutParams()
        mHandWritingToolViewClean!!.setLayoutStyle(layoutStyle)
    }

    /**
     * Dispatches by view id for the four views that got this listener in the constructor. Close
     * and page clicks do nothing until the matching observer is registered.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_close_activity -> { //关闭按钮
                if (null != mCloseActivityObserver) {
                    mCloseActivityObserver!!.onCloseActivity(view)
                }
            }
            R.id.ll_switch_toggle_gesture -> {
                // Flips the mode from the switch's selected state, which toggleSwitchGesture keeps
                // equal to the current mode.
                toggleSwitchGesture(!mLlSwitchToggle!!.isSelected)
            } //手势
            R.id.btn_last_page_toggle_gesture -> if (null != mTogglePageObserver) {
                // false asks the observer for the previous page; the next-page branch passes true.
                mTogglePageObserver!!.onTogglePage(false)
            } //上一页
            R.id.btn_next_page_toggle_gesture -> { //下一页
                if (null != mTogglePageObserver) {
                    mTogglePageObserver!!.onTogglePage(true)
                }
            }
        }
    }

    /**
     * JvmOverloads gives Java callers a one-argument form with checkToolCover true.
     */
    @JvmOverloads
    fun toggleSwitchGesture(isGestureMode: Boolean, checkToolCover: Boolean = true) {
        // Gesture mode removes this device model from HandWritingViewHelper's special devices and
        // shows the cover view. Handwriting mode adds the model back and hides the cover. With
        // checkToolCover false, only the cover keeps its current visibility.
        if (isGestureMode) {
            mTvSwitchToggle?.text = "手势"
            HandWritingViewHelper.removeSpecialDevice(Build.MODEL)
            if (checkToolCover) {
                mCoverView!!.visibility = View.VISIBLE
            }
        } else {
            mTvSwitchToggle?.text = "手写"
            HandWritingViewHelper.addSpecialDevice(Build.MODEL)
            if (checkToolCover) {
                mCoverView!!.visibility = View.GONE
            }
        }
        // This selected state is what onClick reads to decide the next mode.
        mLlSwitchToggle?.isSelected = isGestureMode
    }


    /**
     * 描述:　重置页面UI
     *
     * @param isFromInterior 状态更新指引：true 内部 false 外部
     */
    @JvmOverloads
    fun resetUI(isFromInterior: Boolean = true) {
        // Without an argument, the reset is reported to the inner view as coming from inside
        // (true).
        mHandWritingToolViewClean!!.resetUI(isFromInterior)
    }

    fun setScreenShotButtonClickEnable(clickEnable: Boolean) {
        mHandWritingToolViewClean!!.setScreenShotButtonClickEnable(clickEnable)
    }

    /**
     * Returns null only when the inner tool view is absent; the scroll variant below uses `!!` and
     * throws in that case instead.
     */
    fun getHandWritingViewList(): List<HandWritingView?>? {
        return if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.mHandWritingViewList
        } else null
    }

    fun scrollHandWritingViewList(): List<ScrollHandWritingView?>? {
        return mHandWritingToolViewClean!!.mScrollHandWritingViewList
    }


    fun setDefaultPenColor(initialPenColor: InitialPenColor) {
        mHandWritingToolViewClean!!.setDefaultPenColor(initialPenColor)
    }

    /**
     * Sets pen size along with color; skipped silently when the inner tool view is absent, unlike
     * the color-only overload above, which throws.
     */
    fun setDefaultPenColor(initialPenColor: InitialPenColor, initialPenSize: InitialPenSize) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setDefaultPenColor(initialPenColor, initialPenSize)
        }
    }

    fun setToolButtonsClickEnable(noneFloatingView: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setToolButtonsClickEnable(noneFloatingView)
        }
    }


    //region 注册侦听集合
    fun registerScratchPaperObserver(observer: HandToolObserver.IAddScratchPaperObserver?): HandWritingToolView {
        // Forwarded to the inner tool view, which owns this observer; the call is a no-op if that
        // view is missing, but this still returns this.
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerScratchPaperObserver(observer)
        }
        return this
    }

    fun registerTakePhotoObserver(observer: HandToolObserver.ITakePhotoObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerTakePhotoObserver(observer)
        }
        return this
    }

    fun registerMicroRecordObserver(observer: HandToolObserver.IMicroRecordObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerMicroRecordObserver(observer)
        }
        return this
    }

    fun registerCoverObserver(observer: HandToolObserver.ICoverObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerCoverObserver(observer)
        }
        return this
    }

    fun registerScreenshotObserver(observer: HandToolObserver.IScreenshotObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerScreenshotObserver(observer)
        }
        return this
    }

    /*注册切换页面侦听*/
    private var mTogglePageObserver: HandToolObserver.ITogglePageObserver? = null
    /**
     * Kept here rather than forwarded, because the page buttons belong to this view; a later call
     * replaces the earlier observer.
     */
    fun registerTogglePageObserver(observer: HandToolObserver.ITogglePageObserver?): HandWritingToolView {
        mTogglePageObserver = observer
        return this
    }

    /**
     * The screenshot, scratch paper, photo, record and cover visibility and selection setters all
     * forward unchanged and do nothing when the inner tool view is absent.
     */
    fun setScreenshotVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScreenshotVisibility(visibility)
        }
    }

    fun setScratchPaperBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScratchPaperBtnVisibility(visibility)
        }
    }

    fun setTakePhotoBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setTakePhotoBtnVisibility(visibility)
        }
    }

    fun setMicroRecordBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setMicroRecordBtnVisibility(visibility)
        }
    }

    fun setCoverBtnVisibility(visibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setCoverBtnVisibility(visibility)
        }
    }

    fun setMicroRecordSelected(isSelected: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setMicroRecordSelected(isSelected)
        }
    }

    fun setCoverSelected(isSelected: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setCoverSelected(isSelected)
        }
    }

    fun setScratchPaperSelected(isSelected: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScratchPaperSelected(isSelected)
        }
    }

    fun setToolViewIsSelect(isSelected: Boolean, toolType: Int) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setToolViewIsSelect(isSelected, toolType)
        }
    }

    /**
     * Overloaded on HandWritingView and ScrollHandWritingView; Kotlin picks the overload from the
     * argument's static type.
     */
    fun removeHandWritingView(handWritingView: HandWritingView?) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.removeHandWritingView(handWritingView)
        }
    }

    fun removeHandWritingView(handWritingView: ScrollHandWritingView?) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.removeHandWritingView(handWritingView)
        }
    }

    /**
     * The overloads without isClearAlreadyExist always pass true to the inner tool view.
     */
    fun setHandWritingView(handWritingView: HandWritingView) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(handWritingView, true)
        }
    }

    fun setHandWritingView(
        handWritingView: HandWritingView,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(handWritingView, isClearAlreadyExist)
        }
    }

    /**
     * Same as the single-view form: passes the whole list with isClearAlreadyExist true.
     */
    fun setHandWritingViews(handWritingViewList: List<HandWritingView>) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingViews(handWritingViewList, true)
        }
    }

    fun setHandWritingViews(
        handWritingViewList: List<HandWritingView>,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingViews(handWritingViewList, isClearAlreadyExist)
        }
    }

    fun setHandWritingView(handWritingView: ScrollHandWritingView) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(handWritingView, true)
        }
    }

    fun setHandWritingView(
        handWritingView: ScrollHandWritingView,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setHandWritingView(
                handWritingView,
                isClearAlreadyExist
            )
        }
    }

    /**
     * Scroll-view counterpart of setHandWritingViews, also defaulting isClearAlreadyExist to true.
     */
    fun setScrollHandWritingViews(handWritingViewList: List<ScrollHandWritingView>) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScrollHandWritingViews(handWritingViewList, true)
        }
    }

    fun setScrollHandWritingViews(
        handWritingViewList: List<ScrollHandWritingView>,
        isClearAlreadyExist: Boolean
    ) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setScrollHandWritingViews(handWritingViewList, isClearAlreadyExist)
        }
    }

    /**
     * The white, red and orange options are toggled independently, each forwarded as is.
     */
    fun setWhiteColorIsShow(whiteColorIsShow: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setWhiteColorIsShow(whiteColorIsShow)
        }
    }

    fun setRedColorIsShow(redColorIsShow: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setRedColorIsShow(redColorIsShow)
        }
    }

    fun setOrangeColorIsShow(orangeColorIsShow: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setOrangeColorIsShow(orangeColorIsShow)
        }
    }

    /*自定义IMPl侦听*/ /*注册关闭Activity*/
    fun registerCloseActivityObserver(observer: HandToolObserver.ICloseActivityObserver?): HandWritingToolView {
        // Replaces any earlier observer; passing null makes close clicks do nothing.
        mCloseActivityObserver = observer
        return this
    }

    fun registerClearStrokesObserver(observer: HandToolObserver.IClearStrokesObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerClearStrokesObserver(observer)
        }
        return this
    }

    /**
     * Forwarded like the other inner observers; this view keeps no reference to it.
     */
    fun registerToolConfigChangeObserver(observer: HandToolObserver.IToolConfigChangeObserver?): HandWritingToolView {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.registerToolConfigChangeObserver(observer)
        }
        return this
    }
    //endregion

    fun getHandWritingConfig(): HandWritingToolMoreConfig? {
        return if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.getHandWritingConfig()
        } else null
    }

    /**
     * A null config is passed through as is; how it is handled is up to the inner tool view.
     */
    fun restoreHandWritingConfig(handWritingToolMoreConfig: HandWritingToolMoreConfig?) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.restoreHandWritingConfig(handWritingToolMoreConfig)
        }
    }

    /**
     * Forwarded only when the inner tool view exists; otherwise the call has no effect.
     */
    fun setColorSelectListVisibility(colorSelectListVisibility: Boolean) {
        if (mHandWritingToolViewClean != null) {
            mHandWritingToolViewClean!!.setColorSelectListVisibility(colorSelectListVisibility)
        }
    }
}
