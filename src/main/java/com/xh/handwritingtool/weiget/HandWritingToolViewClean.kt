/*
 * A configurable handwriting toolbar that drives one or more HandWritingView and
 * ScrollHandWritingView canvases. It offers three mutually exclusive tools (pen, rubber, graph),
 * each opening a popup, plus a row of optional extra buttons whose clicks go to registered
 * observers. The host must call initAttributes first, because it inflates the layout and fills the
 * button fields that most other methods dereference with !!. After that the host hands canvases
 * over through setHandWritingView(s) or setScrollHandWritingViews. Shared state lives in
 * mSelectedToolIndex, mSelectChoicePenParameterBean, mSelectedPenSize and mSelectedGraphType. Each
 * user-driven change pushes that state to every canvas and reports a HandWritingToolMoreConfig
 * snapshot to the config-change observer.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.OtherToolViewAdapter
import com.xh.handwritingtool.bean.ChoicePenParameterBean
import com.xh.handwritingtool.bean.HandWritingToolConfig
import com.xh.handwritingtool.bean.HandWritingToolMoreConfig
import com.xh.handwritingtool.bean.InitialPenColor
import com.xh.handwritingtool.bean.InitialPenSize
import com.xh.handwritingtool.bean.OtherToolViewParameterBean
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.bean.PenColorToolBean
import com.xh.handwritingtool.listener.HandToolObserver
import com.xh.handwritingtool.listener.IGraphStateListener
import com.xh.handwritingtool.listener.ILineStateListener
import com.xh.handwritingtool.listener.IRubberStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.HandwritingToolConfigUtil
import com.xh.handwritingtool.uils.PenResConfig
import com.zhitongyunle.xh_handwriting.DrawType
import com.zhitongyunle.xh_handwriting.HandWritingView
import com.zhitongyunle.xh_handwriting.ScrollHandWritingView

class HandWritingToolViewClean @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, IGraphStateListener,
    ILineStateListener, IRubberStateListener, HandWritingView.IGeometryViewListener,
    ScrollHandWritingView.IGeometryViewListener, OnItemClickListener {

    //颜色选择列表是否显示
    private var mColorSelectListVisibility = false
    /**
     * Whether the cover button goes into the extra-button list when loadLayout builds it.
     */
    private var mCoverBtnVisibility = false
    //微课按钮是否显示
    private var mMicroRecordBtnVisibility = false
    //截屏按钮是否显示
    private var mScreenshotBtnVisibility = false
    //拍照按钮是否显示
    private var mTakePhotoBtnVisibility = false
    //草稿纸按钮是否显示
    private var mScratchPaperBtnVisibility = false

    /**
     * Holds what LayoutInflater.inflate(id, this) returns. With a non-null root and attach left at
     * its default, that is this view itself, so a background set on it is this toolbar's own
     * background.
     */
    protected var mConvertView: View? = null
    /**
     * The three tool buttons are found again on every loadLayout, so they are replaced whenever
     * the layout style changes. They stay null until initAttributes has run.
     */
    private var mBtnLineType: HandwritingToolButton? = null
    private var mBtnRubber: HandwritingToolButton? = null
    private var mBtnGraph: HandwritingToolButton? = null

    //默认选中的画笔颜色index
    private var mInitialPenColorIndex = 0

    //默认选中画笔大小
    private var mInitialPenSizeIndex = 0
    /**
     * Each popup manager is created on first use and then reused for every later popup of that
     * kind. dismissPopupWindow closes all of them when the toolbar is detached.
     */
    private var mChoiceLinePopupManager: ChoiceLinePopupManager? = null
    private var mChoiceRubberClearAllPopupManager: ChoiceRubberClearAllPopupManager? = null
    private var mChoiceGraphPopupManager: ChoiceGraphPopupManager? = null

    //画笔颜色集合
    private var mPenColorSelectBeanList: MutableList<PenColorSelectBean> = mutableListOf()

    //每种颜色、每种画笔类型对应的画笔图片
    private var mPenColorToolBeanList: MutableList<PenColorToolBean> = mutableListOf()

    //三个工具按钮
    private val mToolViewList: MutableList<View> = mutableListOf()

    //当前所选的工具按钮index
    private var mSelectedToolIndex = TOOL_INDEX_PEN

    //当前所选的图形类型
    private var mSelectedGraphType: DrawType? = null

    //当前所选的画笔大小（阈值）
    private var mSelectedPenSize = 0f

    //默认选中的画笔（画笔颜色、画笔类型）
    private var mDefaultChoicePenParameterBean: ChoicePenParameterBean? = null

    //所选的画笔（画笔颜色、画笔类型）
    private var mSelectChoicePenParameterBean: ChoicePenParameterBean? = null

    //是否不使用缓存的配置
    private var mUnUseCacheConfig = false

    //白板有没有橙色
    private var mOrangeColorIsShow = false

    //白板有没有白色
    private var mWhiteColorIsShow = false

    /**
     * The canvases the toolbar controls. The field is null until a setter runs, and onClick
     * refuses to act while both lists are null.
     */
    var mHandWritingViewList: MutableList<HandWritingView>? = null
    /**
     * While a popup is showing, each map records every canvas's own canDraw value, so that hiding
     * the popup can restore it instead of forcing drawing on.
     */
    private var handWritingViewHashMap: HashMap<HandWritingView, Boolean>? = null
    var mScrollHandWritingViewList: MutableList<ScrollHandWritingView>? = null
    private var scrollHandWritingViewHashMap: HashMap<ScrollHandWritingView, Boolean>? = null

    //布局样式 0:横向 1:竖向 2:悬浮
    private var mLayoutStyle = 0

    //是否需要删除全部笔迹
    private var mHasClearFunction = false

    /**
     * Passed unchanged to the graph popup; the attribute default is true.
     */
    private var hasGraphicsArc2 = false

    //白板有没有红色
    private var mRedColorIsShow = false

    //板书有没有红色
    private var mStudentRedColorIsShow = false

    /**
     * The extra-button strip. Its orientation follows the layout style: horizontal for styles 0
     * and 2, vertical otherwise.
     */
    private var mRecyclerViewOtherToolView: RecyclerView? = null

    /**
     * The adapter's data list is the only record of which extra buttons exist and of their
     * selected and enabled flags.
     */
    private var mOtherToolViewAdapter: OtherToolViewAdapter? = null

    /**
     * Builds two lookup tables from PenResConfig. There is one PenColorSelectBean per colour, and
     * one PenColorToolBean per pairing of colour and draw type, listed colour by colour.
     */
    init {
        val penColorDrawableResIdArray = PenResConfig.penColorDrawableResIdArray
        val headTopPenDrawableResIdArray = PenResConfig.headTopPenDrawableResIdArray
        val headBottomPenDrawableResIdArray = PenResConfig.headBottomPenDrawableResIdArray
        val penColorResIdArray = PenResConfig.penColorResIdArray
        val penDrawTypeList = PenResConfig.penDrawTypeList

        // The colour resource array sets the count, so the colour drawable and head-top arrays
        // need at least as many entries.
        for (i in penColorResIdArray.indices) {
            val penColorResId = penColorResIdArray[i]
            val penColor = HandToolUtils.getColor(context,penColorResId)
            val penColorDrawable = penColorDrawableResIdArray[i]
            // Each bean keeps both the resource id and the resolved colour. All later comparisons
            // use the resolved colour.
            val penColorSelectBean =
                PenColorSelectBean(penColorResId, penColor, penColorDrawable)
            mPenColorSelectBeanList.add(penColorSelectBean)
            // The head-top drawable depends only on the colour. The head-bottom drawable depends
            // on the colour and the draw type together.
            for (j in penDrawTypeList.indices) {
                val headTopPenDrawable = headTopPenDrawableResIdArray[i]
                // The bottom array is flattened in row-major order. With 3 draw types, colour 2
                // and type 1 read index 2*3+1 = 7. The array therefore needs (colour count × type
                // count) entries.
                val headBottomPenDrawable =
                    headBottomPenDrawableResIdArray[i * penDrawTypeList.size + j]
                val penDrawType = penDrawTypeList[j]
                val penColorToolBean = PenColorToolBean(
                    penColorResId,
                    penColor,
                    penDrawType,
                    headTopPenDrawable,
                    headBottomPenDrawable
                )
                mPenColorToolBeanList.add(penColorToolBean)
            }
        }
        // Closes any open popup when the toolbar leaves its window, so no popup stays up without
        // its anchor.
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {}
            override fun onViewDetachedFromWindow(view: View) {
                dismissPopupWindow()
            }
        })
        // The saved-state maps start empty. setHandWritingViewCanDraw also recreates them if they
        // are ever null.
        handWritingViewHashMap = HashMap()
        scrollHandWritingViewHashMap = HashMap()

    }

    /**
     * Both secondary constructors chain into the primary one; the init block above runs for every
     * one of them.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * 初始化参数
     */
    fun initAttributes(
        typedArray: TypedArray, isTeacher: Boolean, isBaiFenYunApp: Boolean
    ) {
        // Reads every styleable setting into fields and then rebuilds the layout. The layout must
        // come last, because loadLayout and the default-pen setup read these fields. When this
        // flag is true, initDefaultPenColorAndSize ignores the stored config.
        mUnUseCacheConfig =
            typedArray.getBoolean(R.styleable.HandWritingToolView_htv_un_use_cache_config, false)
        // An index into PenResConfig.penColorResIdArray and into mPenColorSelectBeanList, with 3
        // as the default. It is also the key under which the pen config is stored and read back.
        mInitialPenColorIndex =
            typedArray.getInt(
                R.styleable.HandWritingToolView_htv_initial_pen_color,
                3
            )
        // An index into PenResConfig.penSizeArray, with 1 as the default.
        mInitialPenSizeIndex =
            typedArray.getInt(
                R.styleable.HandWritingToolView_htv_initial_pen_size,
                1
            )
        // The red flag maps to colour position 8 in checkoutIsAllowedPenColor.
        mRedColorIsShow =
            typedArray.getBoolean(R.styleable.HandWritingToolView_htv_red_color_is_show, false)
        // Position 9 is allowed only when the caller is not a teacher.
        mStudentRedColorIsShow = !isTeacher
        mWhiteColorIsShow = true
        // Orange (position 6) is on when isBaiFenYunApp is false, or when the attribute below is
        // true, or when it was already on from an earlier call. For example, a first call with
        // isBaiFenYunApp true and the attribute false leaves it false.
        mOrangeColorIsShow =
            !isBaiFenYunApp || mOrangeColorIsShow

        mOrangeColorIsShow = mOrangeColorIsShow ||
            typedArray.getBoolean(R.styleable.HandWritingToolView_htv_orange_color_is_show, false)
        // Without this flag, tapping the already-selected rubber does nothing more.
        mHasClearFunction =
            typedArray.getBoolean(R.styleable.HandWritingToolView_htv_has_clear_function, false)
        // The default is true, unlike the other boolean attributes here.
        hasGraphicsArc2 =
            typedArray.getBoolean(R.styleable.HandWritingToolView_htv_has_graphics_arc2, true)
        // 0 selects horizontal, 1 vertical, 2 floating. Any other value falls back to the
        // horizontal layout in loadLayout.
        mLayoutStyle = typedArray.getInt(
            R.styleable.HandWritingToolView_htv_layout_style,
            0
        )
        // These flags decide which extra buttons loadLayout puts in the adapter's starting list.
        mScratchPaperBtnVisibility = typedArray.getBoolean(
            R.styleable.HandWritingToolView_htv_scratch_paper_btn_visibility,
            false
        )
        mScreenshotBtnVisibility = typedArray.getBoolean(
            R.styleable.HandWritingToolView_htv_screenshot_btn_visibility,
            false
        )
        mTakePhotoBtnVisibility = typedArray.getBoolean(
            R.styleable.HandWritingToolView_htv_take_photo_btn_visibility,
            false
        )
        mMicroRecordBtnVisibility = typedArray.getBoolean(
            R.styleable.HandWritingToolView_htv_micro_record_btn_visibility,
            false
        )
        mCoverBtnVisibility = typedArray.getBoolean(
            R.styleable.HandWritingToolView_htv_cover_btn_visibility,
            false
        )
        // This is the only attribute whose default is true. It is forwarded to the pen popup each
        // time it opens.
        mColorSelectListVisibility = typedArray.getBoolean(
            R.styleable.HandWritingToolView_htv_color_select_list_visibility,
            true
        )
        // Rebuilds the views, picks the default pen and resets the UI without notifying the config
        // observer.
        loadLayout()
    }

    /**
     * 加载布局
     */
    private fun loadLayout() {
        // Clears the old children so a style change swaps layouts instead of stacking a second
        // one.
        removeAllViews()
        val layoutId = when (mLayoutStyle) {
            0 -> R.layout.layout_hand_writing_tool_view_horizontal
            1 -> R.layout.layout_hand_writing_tool_view_vertical
            2 -> R.layout.layout_hand_writing_tool_view_float
            else -> R.layout.layout_hand_writing_tool_view_horizontal
        }
        // Inflating into this view attaches the new children directly.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, this)
        // Every layout variant must provide these four ids with these types, or the casts fail.
        mBtnLineType = mConvertView?.findViewById<View>(R.id.btn_hand_writing_tool_view_line_type) as HandwritingToolButton
        mBtnRubber = mConvertView?.findViewById<View>(R.id.btn_hand_writing_tool_view_rubber) as HandwritingToolButton
        mBtnGraph = mConvertView?.findViewById<View>(R.id.btn_hand_writing_tool_view_graph) as HandwritingToolButton
        mRecyclerViewOtherToolView =
            mConvertView?.findViewById<View>(R.id.recycler_view_other_tool_view) as RecyclerView
        // The list order defines the tool indexes: pen 0, rubber 1, graph 2. This matches the
        // TOOL_INDEX constants that setBtnSelected compares against the tag.
        mToolViewList.clear()
        mToolViewList.add(mBtnLineType!!)
        mToolViewList.add(mBtnRubber!!)
        mToolViewList.add(mBtnGraph!!)
        for ((index, toolView) in mToolViewList.withIndex()) {
            toolView.setOnClickListener(this)
            // The tag lets setBtnSelected find each button's index without depending on view ids.
            toolView.setTag(R.id.tag_tool_index, index)
        }
        // Extra buttons are added in a fixed order: scratch paper, screenshot, photo, cover,
        // micro-record. Each one starts unselected.
        val dataList: MutableList<OtherToolViewParameterBean> = ArrayList()
        if (mScratchPaperBtnVisibility) {
            dataList.add(
                OtherToolViewParameterBean(
                    OTHER_TOOL_TYPE_SCRATCH_PAPER,
                    false,
                    R.drawable.shape_hand_writing_other_tool_scratch_paper_selector
                )
            )
        }
        if (mScreenshotBtnVisibility) {
            dataList.add(
                OtherToolViewParameterBean(
                    OTHER_TOOL_TYPE_SCREEN_SHOT,
                    false,
                    R.drawable.shape_hand_writing_other_tool_screen_shot_selector
                )
            )
        }
        if (mTakePhotoBtnVisibility) {
            dataList.add(
                OtherToolViewParameterBean(
                    OTHER_TOOL_TYPE_TAKE_PHOTO,
                    false,
                    R.drawable.shape_hand_writing_other_tool_take_photo_selector
                )
            )
        }
        if (mCoverBtnVisibility) {
            dataList.add(
                OtherToolViewParameterBean(
                    OTHER_TOOL_TYPE_COVER,
                    false,
                    R.drawable.shape_hand_writing_other_tool_cover_selector
                )
            )
        }
        if (mMicroRecordBtnVisibility) {
            dataList.add(
                OtherToolViewParameterBean(
                    OTHER_TOOL_TYPE_MICRO_RECORD,
                    false,
                    R.drawable.shape_hand_writing_other_tool_micro_record_selector
                )
            )
        }
        // The item layout must match the strip orientation chosen below. Styles 0 and 2 use the
        // horizontal item, style 1 uses the vertical one.
        mOtherToolViewAdapter = OtherToolViewAdapter(
            if (mLayoutStyle == 0 || mLayoutStyle == 2) {
                R.layout.layout_item_hand_writing_tool_other_tool_view_h
            } else {
                R.layout.layout_item_hand_writing_tool_other_tool_view_v
            }, dataList, mLayoutStyle
        )
        mRecyclerViewOtherToolView!!.layoutManager =
            LinearLayoutManager(
                context,
                if (mLayoutStyle == 0 || mLayoutStyle == 2) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL,
                false
            )
        mRecyclerViewOtherToolView!!.adapter = mOtherToolViewAdapter
        // Clicks come back through onItemClick on this view.
        mOtherToolViewAdapter!!.setOnItemClickListener(this)
        // This must run after the adapter is set, because initToolTypeView reads the adapter's
        // item count to size the graph button.
        initDefaultPenColorAndSize()
        // Passing false pushes the state to any canvases without sending a config-change callback
        // during setup.
        resetUI(false)
    }

    /**
     * 初始化默认选中的画笔颜色和大小
     */
    private fun initDefaultPenColorAndSize() {
        // Picks the starting pen size and colour, either from the attributes or from the stored
        // config saved under mInitialPenColorIndex. A stored colour that the current flags no
        // longer allow is replaced by the attribute colour. The stored size is kept either way.
        var initialPenColor: Int
        val penSizeArray = PenResConfig.penSizeArray
        //是否不需要读缓存
        if (mUnUseCacheConfig) {
            // Throws if the initial size index lies outside penSizeArray; the same holds for the
            // colour index in getInitialPenColor.
            mSelectedPenSize = penSizeArray[mInitialPenSizeIndex]
            initialPenColor = getInitialPenColor()
        } else {
            // The stored config is keyed by the initial colour index, so each configured starting
            // colour keeps its own remembered pen.
            val handWritingConfig =
                HandwritingToolConfigUtil.getInstance()
                    .getHandwritingToolConfig(context, mInitialPenColorIndex)
            //颜色和大小为null是说明没有存入过当前类型的缓存
            if (handWritingConfig != null) {
                // The stored colour is a resolved colour value, so the allowed check is told it is
                // not a resource id.
                initialPenColor = handWritingConfig.penColor
                mSelectedPenSize = handWritingConfig.penSize
                //判断是否是允许展示的颜色(判断从缓存里取中来的颜色，当前样式是否允许展示)
                if (checkoutIsAllowedPenColor(false, initialPenColor)) {
                    Log.d(TAG, "initDefaultPenColorAndSize: 缓存中的颜色是可以用的")
                } else {
                    // Only the colour falls back here; the size read from the store stays.
                    initialPenColor = getInitialPenColor()
                }
            } else {
                // No stored entry exists, so both values come from the attribute indexes.
                mSelectedPenSize = penSizeArray[mInitialPenSizeIndex]
                initialPenColor = getInitialPenColor()
            }
        }
        initChoicePenParameterBeanList(initialPenColor)
    }


    /**
     * 取xml配置的初始颜色，当前样式不允许时取第4个颜色
     */
    private fun getInitialPenColor(): Int {
        // This returns a resolved colour value, not a resource id, which is what
        // initChoicePenParameterBeanList compares against the tool beans.
        val initialPenColorResId =
            PenResConfig.penColorResIdArray[mInitialPenColorIndex]
        // If the configured colour is allowed, it is resolved from its resource. Otherwise the
        // colour at position 3 of the colour list is used. That fallback is not checked against
        // the show flags.
        val initialPenColor: Int
        if (checkoutIsAllowedPenColor(true, initialPenColorResId)) {
            Log.d(TAG, "initDefaultPenColorAndSize: 先去看缓存，但缓存颜色不符合要求，显示xml颜色")
            initialPenColor = HandToolUtils.getColor(context,initialPenColorResId)
        } else {
            Log.d(
                TAG,
                "initDefaultPenColorAndSize: 先去看缓存，但缓存颜色不符合要求，xml颜色也不符合要求，默认显示蓝色吧"
            )
            initialPenColor = mPenColorSelectBeanList[3].penColor
        }
        return initialPenColor
    }

    /**
     * Builds the default pen from the given colour and the first draw type in PenResConfig. It
     * copies the matching head drawables from the tool table, sets the current selection from that
     * default and redraws the tool buttons.
     */
    private fun initChoicePenParameterBeanList(defaultPenColor: Int) {
        Log.d(TAG, "initChoicePenParameterBeanList: defaultPenColor=$defaultPenColor")
        val defaultPenType = PenResConfig.penDrawTypeList[0]
        mDefaultChoicePenParameterBean =
            ChoicePenParameterBean(defaultPenColor, defaultPenType)
        // The search stops at the first bean matching both colour and type. If the colour is not
        // in the table, the drawables stay at whatever ChoicePenParameterBean starts with.
        for (penColorToolBean in mPenColorToolBeanList) {
            val penColor = penColorToolBean.penColor
            val penDrawType = penColorToolBean.penDrawType
            if (penColor == defaultPenColor && penDrawType == defaultPenType) {
                mDefaultChoicePenParameterBean!!.headTopPenDrawable =
                    penColorToolBean.headTopPenDrawableResId
                mDefaultChoicePenParameterBean!!.headBottomPenDrawable =
                    penColorToolBean.headBottomPenDrawableResId
                break
            }
        }

        Log.d(
            TAG,
            "initChoicePenParameterBeanList: mDefaultChoicePenParameterBean=" + mDefaultChoicePenParameterBean.toString()
        )
        // The selection is a separate bean built from the default. Later edits to the selection
        // through the popups go to this object.
        mSelectChoicePenParameterBean = ChoicePenParameterBean(mDefaultChoicePenParameterBean)
        Log.d(
            TAG,
            "initChoicePenParameterBeanList: mSelectChoicePenParameterBean=" + mSelectChoicePenParameterBean.toString()
        )
        initToolTypeView()
    }

    /**
     * Refreshes the selection's head drawables after its colour or type has changed, using the
     * same table lookup as the default. It then redraws the buttons. With no match, the previous
     * drawables stay.
     */
    private fun updateSelectChoicePenParameterBean() {
        val currentPenColor = mSelectChoicePenParameterBean?.penColor
        val currentPenDrawType = mSelectChoicePenParameterBean?.penDrawType
        for (penColorToolBean in mPenColorToolBeanList) {
            val penColor = penColorToolBean.penColor
            val penDrawType = penColorToolBean.penDrawType
            // A null current colour never matches, so no drawable changes then.
            if (currentPenColor != null && penColor == currentPenColor && penDrawType == currentPenDrawType) {
                mSelectChoicePenParameterBean?.headTopPenDrawable =
                    penColorToolBean.headTopPenDrawableResId
                mSelectChoicePenParameterBean?.headBottomPenDrawable =
                    penColorToolBean.headBottomPenDrawableResId
                break
            }
        }
        initToolTypeView()
    }

    /**
     * Only stores the flag. It takes effect the next time the graph popup opens.
     */
    fun setHasGraphicsArc2(hasGraphicsArc2: Boolean) {
        this.hasGraphicsArc2 = hasGraphicsArc2
    }

    /**
     * 根据所选画笔，初始化画笔按钮样式
     */
    private fun initToolTypeView() {
        // Redraws the three tool buttons for the current tool index and selection. It also sizes
        // the graph button for styles 0 and 2: 56dp when there are no extra buttons, 48dp
        // otherwise.
        Log.d(TAG, "initToolTypeView: ")
        val otherToolCount = mOtherToolViewAdapter!!.itemCount
        if (mLayoutStyle == 0 || mLayoutStyle == 2) {
            val layoutParams = mBtnGraph!!.layoutParams
            layoutParams.width = HandToolUtils.getDimension(
                context,
                if (otherToolCount == 0) R.dimen.dp_56 else R.dimen.dp_48
            )
            mBtnGraph!!.layoutParams = layoutParams
        }
        // Only the active tool gets a highlight background. The other two get a transparent
        // colour.
        when (mSelectedToolIndex) {
            TOOL_INDEX_PEN -> {
                val penToolDrawable: Int
                when (mLayoutStyle) {
                    1 -> penToolDrawable =
                        R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_v

                    2 -> penToolDrawable =
                        R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_f

                    else -> penToolDrawable =
                        R.drawable.shape_hand_writing_tool_view_pen_tool_view_background_select_h

                }
                // The pen highlight drawable follows the layout style. Style 1 has its own
                // vertical shape, style 2 a floating one, and every other value the horizontal
                // one.
                mBtnLineType!!.setBackgroundResource(penToolDrawable)
                mBtnRubber!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_00000000))
                mBtnGraph!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_00000000))
                // Only in pen mode does the pen button show the selected colour's head-top
                // drawable. The other modes show a neutral head-top but keep the coloured
                // head-bottom.
                mBtnLineType!!.setToolDrawable(
                    mSelectChoicePenParameterBean!!.headTopPenDrawable,
                    mSelectChoicePenParameterBean!!.headBottomPenDrawable
                )
                mBtnRubber!!.setToolDrawable(R.drawable.hand_writing_tool_head_rubber_normal)
                mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
            }

            TOOL_INDEX_RUBBER -> {
                mBtnLineType!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_00000000))
                mBtnRubber!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_1A000000))
                mBtnGraph!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_00000000))
                mBtnLineType!!.setToolDrawable(
                    R.drawable.hand_writing_tool_head_pen_color_normal,
                    mSelectChoicePenParameterBean!!.headBottomPenDrawable
                )
                mBtnRubber!!.setToolDrawable(R.drawable.hand_writing_tool_head_rubber_select)
                mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
            }

            // The graph highlight uses a style-specific shape only when the extra strip is empty.
            // Otherwise one shared shape is used whatever the style.
            TOOL_INDEX_GRAPH -> {
                mBtnLineType!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_00000000))
                mBtnRubber!!.setBackgroundColor(HandToolUtils.getColor(context,R.color.color_00000000))
                val graphToolDrawable =
                    if (otherToolCount == 0) when (mLayoutStyle) {
                        0 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                        1 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_v
                        2 -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_f
                        else -> R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select_h
                    } else R.drawable.shape_hand_writing_tool_view_graph_tool_view_background_select
                mBtnGraph!!.setBackgroundResource(graphToolDrawable)
                mBtnLineType!!.setToolDrawable(
                    R.drawable.hand_writing_tool_head_pen_color_normal,
                    mSelectChoicePenParameterBean!!.headBottomPenDrawable
                )
                mBtnRubber!!.setToolDrawable(R.drawable.hand_writing_tool_head_rubber_normal)
                // Looks for the selected graph type in graphDrawTypeList and shows the matching
                // head drawable at the same index. The two arrays must stay aligned.
                if (mSelectedGraphType != null) {
                    val graphDrawTypeList = PenResConfig.graphDrawTypeList
                    val headGraphDrawableArray = PenResConfig.headGraphDrawableArray
                    for (index in graphDrawTypeList.indices) {
                        val graphType = graphDrawTypeList[index]
                        if (graphType == mSelectedGraphType) {
                            val graphResId = headGraphDrawableArray[index]
                            mBtnGraph!!.setToolDrawable(graphResId)
                            break
                        } else if (index == graphDrawTypeList.size - 1) {
                            mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
                        }
                    }
                } else {
                    mBtnGraph!!.setToolDrawable(R.drawable.hand_writing_tool_head_tuxing_normal)
                }
            }

            else -> {}
        }
    }

    /**
     * 所选的颜色，是否允许在当前布局显示
     */
    private fun checkoutIsAllowedPenColor(
        isPenColorResId: Boolean,
        defaultColorResId: Int
    ): Boolean {
        // Returns whether a colour may be offered under the current show flags. The input is
        // either a colour resource id or an already-resolved colour, as the first argument says.
        var isAllowed = false
        val penColor = if (isPenColorResId) {
            // A resource id of -1 counts as not allowed and is never resolved.
            if (defaultColorResId != -1) HandToolUtils.getColor(context,defaultColorResId) else {
                return false
            }
        } else defaultColorResId
        // A colour absent from mPenColorSelectBeanList stays not allowed.
        for (i in mPenColorSelectBeanList.indices) {
            val penColorSelectBean = mPenColorSelectBeanList[i]
            if (penColorSelectBean.penColor == penColor) {
                // Only positions 6 to 9 of the colour list are gated: 6 by orange, 7 by white, 8
                // by red and 9 by student red. Every other position is always allowed.
                isAllowed = when (i) {
                    8 -> mRedColorIsShow
                    9 -> mStudentRedColorIsShow
                    6 -> mOrangeColorIsShow
                    7 -> mWhiteColorIsShow
                    else -> true
                }
                break
            }
        }
        return isAllowed
    }

    /**
     * 设置工具栏背景
     */
    fun setConvertViewBackground(drawableResId: Int) {
        // Throws if called before initAttributes, since mConvertView is still null.
        mConvertView!!.setBackgroundResource(drawableResId)
    }

    /**
     * 设置布局样式
     */
    fun setLayoutStyle(layoutStyle: Int) {
        // Rebuilds the whole toolbar. The extra-button list is rebuilt from the visibility flags,
        // so selected and disabled states in the old adapter are lost. The tool selection is reset
        // to pen.
        mLayoutStyle = layoutStyle
        loadLayout()
    }

    /**
     * Handles taps on the three tool buttons. A first tap on a tool selects it; a second tap on
     * the already-selected pen or rubber opens its popup. The graph popup opens on every tap.
     */
    override fun onClick(v: View) {
        // Nothing happens until at least one canvas list has been set; the user gets a toast
        // instead.
        if (mHandWritingViewList == null && mScrollHandWritingViewList == null) {
            Toast.makeText(
                context,
                R.string.handwriting_tool_is_not_initialized,
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val viewId = v.id
        if (viewId == R.id.btn_hand_writing_tool_view_line_type) {
            if (v.isSelected) {
                showLineTypePopupWindow()
            } else {
                // A first tap switches to the pen, and the canvases go back to the selected line
                // draw type.
                setBtnSelected(TOOL_INDEX_PEN)
                setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            }
            // Leaving graph mode through the pen or rubber clears the chosen graph shape.
            mSelectedGraphType = null
            onToolConfigChange()
        } else if (viewId == R.id.btn_hand_writing_tool_view_graph) {
            if (!v.isSelected) {
                setBtnSelected(TOOL_INDEX_GRAPH)
            }
            // The popup receives the graph type that was current before this tap, because the
            // field is cleared only on the next line.
            showGraphPopupWindow()
            // Clearing the type here means that closing the popup without a pick makes
            // onGraphPopupWindowShowStateChange fall back to the pen.
            mSelectedGraphType = null
        } else if (viewId == R.id.btn_hand_writing_tool_view_rubber) {
            if (v.isSelected) {
                // A second tap on the rubber offers clear-all only when the attribute allows it.
                if (mHasClearFunction) {
                    showClearAllStrokesPopupWindow()
                }
            } else {
                setBtnSelected(TOOL_INDEX_RUBBER)
                setHandWritingViewToRubber()
            }
            mSelectedGraphType = null
            onToolConfigChange()
        } else if (viewId == R.id.btn_close_activity) {
            // Forwards the tap to the close observer, if one is registered.
            if (mCloseActivityObserver != null) mCloseActivityObserver!!.onCloseActivity(v)
        }
    }

    /**
     * 画笔类型popupWindow
     */
    private fun showLineTypePopupWindow() {
        if (mChoiceLinePopupManager == null) {
            mChoiceLinePopupManager = ChoiceLinePopupManager(context)
        }
        // The popup gets a copy of the colour list and all the show flags, so it can filter
        // colours itself. It calls back into this view through the listener interfaces.
        if (mBtnLineType != null) {
            mChoiceLinePopupManager!!.initPopupWindow(
                mBtnLineType!!,
                mLayoutStyle == 1,
                mSelectChoicePenParameterBean!!,
                mSelectedPenSize,
                ArrayList(mPenColorSelectBeanList),
                this,mWhiteColorIsShow,
                mRedColorIsShow,
                mStudentRedColorIsShow,
                mOrangeColorIsShow,
                mColorSelectListVisibility
            )
        }
    }

    /**
     * 是否清除所有笔迹popupWindow
     */
    private fun showClearAllStrokesPopupWindow() {
        if (mChoiceRubberClearAllPopupManager == null) {
            mChoiceRubberClearAllPopupManager = ChoiceRubberClearAllPopupManager(context)
        }
        // This view is passed as the listener that receives onClearAll.
        mChoiceRubberClearAllPopupManager!!.initPopupWindow(
            mBtnRubber!!,
            mLayoutStyle == 1,
            this
        )
    }

    /**
     * 图形类型popupWindow
     */
    private fun showGraphPopupWindow() {
        if (mChoiceGraphPopupManager == null) {
            mChoiceGraphPopupManager = ChoiceGraphPopupManager(context)
        }
        // The second argument flags vertical layout (style 1) so the popup can position itself for
        // that layout.
        mChoiceGraphPopupManager!!.initPopupWindow(
            mBtnLineType!!,
            mLayoutStyle == 1,
            mSelectedGraphType,
            this,
            hasGraphicsArc2
        )
    }

    /**
     * 设置所选的工具按钮
     */
    private fun setBtnSelected(toolIndex: Int) {
        // Records the active tool and marks only the button whose tag equals it as selected. It
        // then redraws the buttons. The canvases are not touched here.
        Log.d(TAG, "setBtnSelected toolIndex=$toolIndex")
        mSelectedToolIndex = toolIndex
        for (toolView in mToolViewList) {
            val viewToolIndex = toolView.getTag(R.id.tag_tool_index) as Int
            toolView.isSelected = mSelectedToolIndex == viewToolIndex
        }
        initToolTypeView()
    }

    /**
     * Forces the pen tool and clears the graph shape, but keeps the current pen colour, type and
     * size. It then pushes everything to the canvases. The default true notifies the config
     * observer; loadLayout passes false.
     */
    fun resetUI(isFromInterior: Boolean = true) {
        Log.d(TAG, "resetUI: mSelectedToolIndex=$mSelectedToolIndex")
        mSelectedToolIndex = TOOL_INDEX_PEN
        mSelectedGraphType = null
        // The selection is rebuilt from the default only when none exists yet.
        if (mSelectChoicePenParameterBean == null) {
            mSelectChoicePenParameterBean =
                ChoicePenParameterBean(mDefaultChoicePenParameterBean)
        }
        Log.d(TAG, "resetUI: mSelectChoicePenParameterBean=$mSelectChoicePenParameterBean")
        resetHandwritingConfig(isFromInterior)
    }

    /**
     * 重置所有样式
     */
    private fun resetHandwritingConfig(isFromInterior: Boolean) {
        // The order matters: colour and size go out first, then the buttons are redrawn, then the
        // canvases are switched into write or rubber mode.
        setHandWritingViewPenColor()
        setHandWritingViewPenSize()
        setBtnSelected(mSelectedToolIndex)
        setHandWritingViewWriteOrRubber()
        // Restores and internal set-up pass false, so they do not send a config-change callback.
        if (isFromInterior) {
            onToolConfigChange()
        }
    }

    /**
     * 设置是否可点击
     */
    fun setScreenShotButtonClickEnable(clickEnable: Boolean) {
        // Updates the enabled flag of the screenshot entry. Disabled entries are ignored by
        // onItemClick.
        setOtherToolViewIsClickEnable(clickEnable, OTHER_TOOL_TYPE_SCREEN_SHOT)
    }

    /**
     * 所选的颜色，设置给HandWritingView
     */
    private fun setHandWritingViewPenColor() {
        // Each canvas gets the colour twice: once for geometry paint and once for the pen. Graph
        // shapes and strokes therefore share one colour.
        val penColor = mSelectChoicePenParameterBean!!.penColor
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                val handWritingView = mHandWritingViewList!![i]
                handWritingView.setGeometryPaintColor(penColor)
                handWritingView.setPenColor(penColor)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                val handWritingView = mScrollHandWritingViewList!![i]
                handWritingView.setGeometryPaintColor(penColor)
                handWritingView.setPenColor(penColor)
            }
        }
    }

    /**
     * 所选的画笔大小，设置给HandWritingView
     */
    private fun setHandWritingViewPenSize() {
        // The size is sent as a paint-size threshold to every canvas in both lists.
        Log.d(TAG, "setHandWritingViewPenSize: mSelectedPenSize=$mSelectedPenSize")
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                val handWritingView = mHandWritingViewList!![i]
                handWritingView.setPaintSizeThreshold(mSelectedPenSize)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                val handWritingView = mScrollHandWritingViewList!![i]
                handWritingView.setPaintSizeThreshold(mSelectedPenSize)
            }
        }
    }

    /**
     * 所选的画笔类型(线、图形)，设置给HandWritingView
     */
    private fun setHandWritingViewDrawType(selectedDrawType: DrawType?) {
        // A null type is ignored, so the canvases keep their current mode.
        if (selectedDrawType == null) return
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                val handWritingView = mHandWritingViewList!![i]
                // Every canvas is switched back to writing before its draw type is set, which also
                // takes it out of rubber mode.
                handWritingView.setToWriting()
                handWritingView.setDrawType(selectedDrawType)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                val handWritingView = mScrollHandWritingViewList!![i]
                handWritingView.setToWriting()
                handWritingView.setDrawType(selectedDrawType)
            }
        }
    }

    /**
     * 设置HandWritingView为橡皮擦
     */
    private fun setHandWritingViewToRubber() {
        // Puts every canvas in both lists into rubber mode; draw types are left as they are.
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                val handWritingView = mHandWritingViewList!![i]
                handWritingView.setToRubber()
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                val handWritingView = mScrollHandWritingViewList!![i]
                handWritingView.setToRubber()
            }
        }
    }

    /**
     * 设置默认笔色，且重置选中工具按钮，重置选中画笔类型，重置画笔阈值
     */
    fun setDefaultPenColor(initialPenColor: InitialPenColor) {
        // Uses InitialPenSize.NORMAL as the size.
        Log.d(
            TAG,
            "setDefaultPenColor: 初始颜色index=" + mInitialPenColorIndex + " 需设置颜色index=" + initialPenColor.code
        )
        initInitialPenConfig(initialPenColor, InitialPenSize.NORMAL)
    }

    /**
     * 设置默认笔色，且重置选中工具按钮，重置选中画笔类型，重置画笔阈值
     */
    fun setDefaultPenColor(
        initialPenColor: InitialPenColor,
        initialPenSize: InitialPenSize
    ) {
        Log.d(
            TAG,
            "setDefaultPenColor: 初始颜色index=" + mInitialPenColorIndex + " 需设置颜色index=" + initialPenColor.code
        )
        initInitialPenConfig(initialPenColor, initialPenSize)
    }

    /**
     * Both setDefaultPenColor overloads land here. The enum codes replace the initial indexes and
     * the default pen is picked again. The UI is then reset with a config-change callback.
     */
    private fun initInitialPenConfig(
        initialPenColor: InitialPenColor,
        initialPenSize: InitialPenSize
    ) {
        mInitialPenColorIndex = initialPenColor.code
        mInitialPenSizeIndex = initialPenSize.code
        // With caching on, the new colour index also changes which stored config is read.
        initDefaultPenColorAndSize()
        resetUI(true)
    }

    /**
     * 设置工具是否可点击
     */
    fun setToolButtonsClickEnable(noneFloatingView: Boolean) {
        // The parameter sets the enabled state of all three tool buttons; the extra buttons are
        // not affected.
        mBtnLineType!!.isEnabled = noneFloatingView
        mBtnRubber!!.isEnabled = noneFloatingView
        mBtnGraph!!.isEnabled = noneFloatingView
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter's data is read directly as OtherToolViewParameterBean entries, so the
        // position indexes the same list that the helper methods edit.
        val data: MutableList<OtherToolViewParameterBean> =
            adapter.data as MutableList<OtherToolViewParameterBean>
        val otherToolViewParameterBean = data[position]
        val otherToolType = otherToolViewParameterBean.toolType
        val clickEnable = otherToolViewParameterBean.isClickEnable
        // The value passed on is the toggled state, the opposite of the entry's current select
        // flag.
        val currentSelect = !otherToolViewParameterBean.isSelect
        Log.d(
            TAG,
            "onItemClick: toolType=$otherToolType clickEnable=$clickEnable"
        )
        // A disabled entry swallows the click and changes nothing.
        if (!clickEnable) return
        dispatchClickItem(currentSelect, otherToolType)
    }

    /**
     * Routes an extra-button action by tool type. Only scratch paper updates its own select flag
     * here. Micro-record and cover just report the requested state; their highlight changes only
     * through setMicroRecordSelected or setCoverSelected. Unknown types do nothing.
     */
    private fun dispatchClickItem(currentSelect: Boolean, otherToolType: Int) {
        when (otherToolType) {
            OTHER_TOOL_TYPE_SCRATCH_PAPER -> {
                setOtherToolViewIsSelect(currentSelect, otherToolType)
                if (mScratchPaperObserver != null) {
                    mScratchPaperObserver!!.onScratchClicked(currentSelect)
                }
            }

            // Screenshot and photo are one-shot actions, so no selected state is passed or stored.
            OTHER_TOOL_TYPE_SCREEN_SHOT -> {
                if (mIScreenshotObserver != null) {
                    mIScreenshotObserver!!.onScreenshotClicked()
                }
            }

            OTHER_TOOL_TYPE_TAKE_PHOTO -> {
                if (mITakePhotoObserver != null) {
                    mITakePhotoObserver!!.onTakePhotoClicked()
                }
            }

            OTHER_TOOL_TYPE_MICRO_RECORD -> {
                if (mIMicroRecordObserver != null) {
                    mIMicroRecordObserver!!.onMicroRecordClicked(currentSelect)
                }
            }

            OTHER_TOOL_TYPE_COVER -> {
                if (mICoverObserver != null) {
                    mICoverObserver!!.onCoverClicked(currentSelect)
                }
            }
        }
    }

    /**
     * Each observer field holds one listener. Registering again replaces it, and registering null
     * turns that callback off. The register methods return this so calls can be chained.
     */
    private var mScratchPaperObserver: HandToolObserver.IAddScratchPaperObserver? = null

    /**
     * 注册添加草稿纸观察者
     */
    fun registerScratchPaperObserver(observer: HandToolObserver.IAddScratchPaperObserver?): HandWritingToolViewClean {
        mScratchPaperObserver = observer
        return this
    }

    private var mITakePhotoObserver: HandToolObserver.ITakePhotoObserver? = null

    /**
     * 注册拍照观察者
     */
    fun registerTakePhotoObserver(observer: HandToolObserver.ITakePhotoObserver?): HandWritingToolViewClean {
        mITakePhotoObserver = observer
        return this
    }

    private var mIMicroRecordObserver: HandToolObserver.IMicroRecordObserver? = null

    /**
     * 注册微课观察者
     */
    fun registerMicroRecordObserver(observer: HandToolObserver.IMicroRecordObserver?): HandWritingToolViewClean {
        mIMicroRecordObserver = observer
        return this
    }

    private var mICoverObserver: HandToolObserver.ICoverObserver? = null

    /**
     * 注册cover观察者
     */
    fun registerCoverObserver(observer: HandToolObserver.ICoverObserver?): HandWritingToolViewClean {
        mICoverObserver = observer
        return this
    }

    private var mIScreenshotObserver: HandToolObserver.IScreenshotObserver? = null

    /**
     * 注册截屏观察者
     */
    fun registerScreenshotObserver(observer: HandToolObserver.IScreenshotObserver?): HandWritingToolViewClean {
        mIScreenshotObserver = observer
        return this
    }

    /**
     * Called by the line popup. It stores the new line type, refreshes the pen button drawables
     * and applies the type to every canvas. This is not saved to the store.
     */
    override fun onPenDrawTypeSelected(selectedPenType: DrawType) {
        mSelectChoicePenParameterBean!!.penDrawType = selectedPenType
        updateSelectChoicePenParameterBean()
        setHandWritingViewDrawType(selectedPenType)
        onToolConfigChange()
    }

    /**
     * Called by the line popup. It refreshes drawables and canvas colour and marks the pen button
     * selected. It then saves the size and colour under mInitialPenColorIndex, so the next start
     * reads them back.
     */
    override fun onPenColorSelected(selectedPenColor: Int) {
        mSelectChoicePenParameterBean!!.penColor = selectedPenColor
        updateSelectChoicePenParameterBean()
        setHandWritingViewPenColor()
        // Only the button's selected flag is set; mSelectedToolIndex is not changed here.
        mBtnLineType!!.isSelected = true
        HandwritingToolConfigUtil.getInstance().setHandwritingToolConfig(
            context, mInitialPenColorIndex, HandWritingToolConfig(
                mSelectedPenSize, mSelectChoicePenParameterBean!!.penColor
            )
        )
        onToolConfigChange()
    }

    /**
     * The size is saved together with the current colour under the same key as in
     * onPenColorSelected.
     */
    override fun onPenSizeSelected(selectedPenSize: Float) {
        mSelectedPenSize = selectedPenSize
        setHandWritingViewPenSize()
        HandwritingToolConfigUtil.getInstance().setHandwritingToolConfig(
            context, mInitialPenColorIndex, HandWritingToolConfig(
                mSelectedPenSize, mSelectChoicePenParameterBean!!.penColor
            )
        )
        onToolConfigChange()
    }

    /**
     * Applies the chosen shape to every canvas and shows its icon on the graph button.
     */
    override fun onGraphDrawTypeSelected(selectedGraphType: DrawType) {
        mSelectedGraphType = selectedGraphType
        setHandWritingViewDrawType(selectedGraphType)
        initToolTypeView()
        onToolConfigChange()
    }

    /**
     * While the popup shows, the pen button ignores taps and all canvases stop drawing. Hiding the
     * popup restores each canvas's earlier canDraw value.
     */
    override fun onPenPopupWindowShowStateChange(isShow: Boolean) {
        mBtnLineType!!.isClickable = !isShow
        Log.d(TAG, "onPenPopupWindowShowStateChange: isShow=$isShow")
        setHandWritingViewCanDraw(!isShow)
    }

    /**
     * Same blocking as the pen popup, but on the rubber button.
     */
    override fun onRubberPopupWindowShowStateChange(isShow: Boolean) {
        mBtnRubber!!.isClickable = !isShow
        Log.d(TAG, "onRubberPopupWindowShowStateChange: isShow=$isShow")
        setHandWritingViewCanDraw(!isShow)
    }

    /**
     * The pen button's clickable flag is toggled even though this is the graph popup.
     */
    override fun onGraphPopupWindowShowStateChange(isShow: Boolean) {
        mBtnLineType!!.isClickable = !isShow
        // If the popup closes with no shape picked while graph is the active tool, the toolbar
        // falls back to the pen and its line type.
        if (!isShow && mSelectedGraphType == null && mSelectedToolIndex == TOOL_INDEX_GRAPH) {
            setBtnSelected(TOOL_INDEX_PEN)
            setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
        }
        Log.d(TAG, "onGraphPopupWindowShowStateChange: isShow=$isShow")
        setHandWritingViewCanDraw(!isShow)
        onToolConfigChange()
    }

    /**
     * 弹出PopupWindow的时候，画布禁止绘画
     */
    private fun setHandWritingViewCanDraw(isCanDraw: Boolean) {
        // Saves and restores per-canvas drawing permission around popups. Blocking records each
        // canvas's canDraw value and then disables it; unblocking writes the saved values back and
        // empties the maps. Restoring only touches the canvases recorded at block time.
        if (isCanDraw) {
            if (handWritingViewHashMap != null) {
                for (handWritingView in handWritingViewHashMap!!.keys) {
                    val canDraw: Boolean? = handWritingViewHashMap!![handWritingView]
                    // A canvas with no recorded value is switched back on.
                    handWritingView.setCanDraw(canDraw ?: true)
                    Log.d(
                        TAG,
                        "setHandWritingViewCanDraw:恢复 handWritingView=$handWritingView canDraw=$canDraw"
                    )
                }
                // The map is cleared so that a second restore does nothing.
                handWritingViewHashMap!!.clear()
            }
            if (scrollHandWritingViewHashMap != null) {
                for (scrollHandWritingView in scrollHandWritingViewHashMap!!.keys) {
                    val canDraw: Boolean? = scrollHandWritingViewHashMap!![scrollHandWritingView]
                    scrollHandWritingView.setCanDraw(canDraw ?: true)
                }
                scrollHandWritingViewHashMap!!.clear()
            }
        } else {
            if (mHandWritingViewList != null) {
                // The map is emptied before recording, so only the latest block's values are kept.
                if (handWritingViewHashMap == null) {
                    handWritingViewHashMap = HashMap()
                } else {
                    handWritingViewHashMap!!.clear()
                }
                for (handWritingView in mHandWritingViewList!!) {
                    // The value must be saved before the canvas is disabled. Otherwise restore
                    // would bring back false.
                    handWritingViewHashMap!![handWritingView] = handWritingView.canDraw
                    Log.d(
                        TAG,
                        "setHandWritingViewCanDraw:记录 handWritingView=" + handWritingView + " canDraw=" + handWritingView.canDraw
                    )
                    handWritingView.setCanDraw(false)
                }
            }
            if (mScrollHandWritingViewList != null) {
                if (scrollHandWritingViewHashMap == null) {
                    scrollHandWritingViewHashMap = HashMap()
                } else {
                    scrollHandWritingViewHashMap!!.clear()
                }
                for (scrollHandWritingView in mScrollHandWritingViewList!!) {
                    scrollHandWritingViewHashMap!![scrollHandWritingView] =
                        scrollHandWritingView.canDraw
                    scrollHandWritingView.setCanDraw(false)
                }
            }
        }
    }

    /**
     * 给每个HandWritingView设置监听
     */
    private fun setHandWritingViewListener() {
        // Registers this view as the geometry listener of every canvas, including ones that were
        // set earlier.
        Log.d(TAG, "setHandWritingViewListener: ")
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                val handWritingView = mHandWritingViewList!![i]
                handWritingView.setGeometryViewListener(this)
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                val scrollHandWritingView = mScrollHandWritingViewList!![i]
                scrollHandWritingView.setGeometryViewListener(this)
            }
        }
    }

    /**
     * Puts the canvases into the mode of the current tool. A graph tool with no chosen shape falls
     * back to the pen button and line type. Any index other than pen or graph means rubber.
     */
    private fun setHandWritingViewWriteOrRubber() {
        when (mSelectedToolIndex) {
            TOOL_INDEX_PEN -> setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            TOOL_INDEX_GRAPH -> {
                if (mSelectedGraphType == null) {
                    setBtnSelected(TOOL_INDEX_PEN)
                    setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
                } else {
                    setHandWritingViewDrawType(mSelectedGraphType)
                }
            }

            else -> setHandWritingViewToRubber()
        }
    }

    /**
     * Cancelling a shape changes nothing in the toolbar.
     */
    override fun onCancelGeometry(handWritingView: HandWritingView) {}
    /**
     * Clears every canvas in both lists, then tells the clear-strokes observer, if one is
     * registered.
     */
    override fun onClearAll() {
        if (mHandWritingViewList != null) {
            for (i in mHandWritingViewList!!.indices) {
                val handWritingView = mHandWritingViewList!![i]
                handWritingView.clear()
            }
        }
        if (mScrollHandWritingViewList != null) {
            for (i in mScrollHandWritingViewList!!.indices) {
                val handWritingView = mScrollHandWritingViewList!![i]
                handWritingView.clear()
            }
        }
        if (mIClearStrokesObserver != null) {
            mIClearStrokesObserver!!.onClearAll()
        }
    }

    /**
     * After a shape is saved, the toolbar switches back to rubber or pen, depending on the
     * canvas's current rubber mode, and the shape choice is cleared. The work is posted, so it
     * runs on a later main-thread message after the canvas's callback has returned.
     */
    override fun onSaveGeometry(handWritingView: HandWritingView) {
        post {
            if (handWritingView.isRubber) {
                setBtnSelected(TOOL_INDEX_RUBBER)
                setHandWritingViewToRubber()
            } else {
                setBtnSelected(TOOL_INDEX_PEN)
                setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            }
            mSelectedGraphType = null
            onToolConfigChange()
        }
    }

    override fun onCancelGeometry(scrollHandWritingView: ScrollHandWritingView) {}
    /**
     * Same as the HandWritingView overload, for scrolling canvases.
     */
    override fun onSaveGeometry(scrollHandWritingView: ScrollHandWritingView) {
        post {
            if (scrollHandWritingView.isRubber) {
                setBtnSelected(TOOL_INDEX_RUBBER)
                setHandWritingViewToRubber()
            } else {
                setBtnSelected(TOOL_INDEX_PEN)
                setHandWritingViewDrawType(mSelectChoicePenParameterBean!!.penDrawType)
            }
            mSelectedGraphType = null
            onToolConfigChange()
        }
    }

    /**
     * 设置截屏按钮是否显示
     */
    fun setScreenshotVisibility(visibility: Boolean) {
        // Stores the flag so a later loadLayout keeps the choice, then adds or removes the entry
        // in the live list. The same pattern is used by the four setters below.
        mScreenshotBtnVisibility = visibility
        addOrRemoveButtonFromList(
            visibility,
            OTHER_TOOL_TYPE_SCREEN_SHOT,
            R.drawable.shape_hand_writing_other_tool_screen_shot_selector
        )
    }

    /**
     * 设置草稿纸按钮是否显示
     */
    fun setScratchPaperBtnVisibility(visibility: Boolean) {
        mScratchPaperBtnVisibility = visibility
        addOrRemoveButtonFromList(
            visibility,
            OTHER_TOOL_TYPE_SCRATCH_PAPER,
            R.drawable.shape_hand_writing_other_tool_scratch_paper_selector
        )
    }

    /**
     * 设置拍照按钮是否显示
     */
    fun setTakePhotoBtnVisibility(visibility: Boolean) {
        mTakePhotoBtnVisibility = visibility
        addOrRemoveButtonFromList(
            visibility,
            OTHER_TOOL_TYPE_TAKE_PHOTO,
            R.drawable.shape_hand_writing_other_tool_take_photo_selector
        )
    }

    /**
     * 设置微课按钮是否显示
     */
    fun setMicroRecordBtnVisibility(visibility: Boolean) {
        mMicroRecordBtnVisibility = visibility
        addOrRemoveButtonFromList(
            visibility,
            OTHER_TOOL_TYPE_MICRO_RECORD,
            R.drawable.shape_hand_writing_other_tool_micro_record_selector
        )
    }
    /**
     * 设置cover按钮是否显示
     */
    fun setCoverBtnVisibility(visibility: Boolean) {
        mCoverBtnVisibility = visibility
        addOrRemoveButtonFromList(
            visibility,
            OTHER_TOOL_TYPE_COVER,
            R.drawable.shape_hand_writing_other_tool_cover_selector
        )
    }

    /**
     * 添加或移除按钮
     */
    protected fun addOrRemoveButtonFromList(isAdd: Boolean, otherToolType: Int, buttonDrawableResId: Int) {
        // Edits the adapter's live data in place. Removal drops the first entry of that type and
        // refreshes only if one was found. Adding appends a new unselected, unclickable entry only
        // if the type is absent, and always refreshes. New entries go at the end, not at their
        // loadLayout position.
        val data = mOtherToolViewAdapter!!.data
        if (!isAdd) {
            val iterator = data.iterator()
            while (iterator.hasNext()) {
                val otherToolViewParameterBean = iterator.next()
                if (otherToolViewParameterBean.toolType == otherToolType) {
                    iterator.remove()
                    mOtherToolViewAdapter!!.notifyDataSetChanged()
                    break
                }
            }
        } else {
            val size = data.size
            if (size == 0) {
                data.add(
                    OtherToolViewParameterBean(
                        otherToolType,
                        false,
                        buttonDrawableResId
                    )
                )
            } else if (size > 0) {
                // Example: with types [1, 2], adding 3 checks index 0 and then index 1. Index 1 is
                // the last, so 3 is appended, giving [1, 2, 3]. Adding 2 breaks at index 1 and
                // appends nothing.
                for (i in 0 until size) {
                    val bean = data[i]
                    if (bean.toolType == otherToolType) {
                        break
                    }
                    if (i == size - 1) {
                        data.add(
                            OtherToolViewParameterBean(
                                otherToolType,
                                false,
                                buttonDrawableResId
                            )
                        )
                    }
                }
            }
            mOtherToolViewAdapter!!.notifyDataSetChanged()
        }
        val otherToolCount = mOtherToolViewAdapter!!.itemCount
        // After the change, the graph button width is recomputed here only for style 0.
        // initToolTypeView covers styles 0 and 2.
        if (mLayoutStyle == 0) {
            val layoutParams = mBtnGraph!!.layoutParams
            layoutParams.width = HandToolUtils.getDimension(
                context,
                if (otherToolCount == 0) R.dimen.dp_56 else R.dimen.dp_48
            )
            mBtnGraph!!.layoutParams = layoutParams
        }
    }

    /**
     * 设置微课是否选中
     */
    fun setMicroRecordSelected(isSelected: Boolean) {
        // These setters change only the highlight flag. Unlike a click, they do not call any
        // observer.
        setOtherToolViewIsSelect(isSelected, OTHER_TOOL_TYPE_MICRO_RECORD)
    }
    /**
     * 设置cover是否选中
     */
    fun setCoverSelected(isSelected: Boolean) {
        setOtherToolViewIsSelect(isSelected, OTHER_TOOL_TYPE_COVER)
    }
    /**
     * 设置草稿纸是否选中
     */
    fun setScratchPaperSelected(isSelected: Boolean) {
        setOtherToolViewIsSelect(isSelected, OTHER_TOOL_TYPE_SCRATCH_PAPER)
    }

    /**
     * 设置是否可点击
     */
    private fun setOtherToolViewIsClickEnable(clickEnable: Boolean, otherToolType: Int) {
        // Every entry of the given type is updated and the adapter is refreshed after each one.
        val data: MutableList<OtherToolViewParameterBean> =
            mOtherToolViewAdapter!!.data
        for (i in data.indices) {
            val otherToolViewParameterBean = data[i]
            if (otherToolViewParameterBean.toolType == otherToolType) {
                otherToolViewParameterBean.isClickEnable = clickEnable
                mOtherToolViewAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * 设置是否选中
     */
    private fun setOtherToolViewIsSelect(isSelected: Boolean, otherToolType: Int) {
        // Only the first entry of the given type is updated; other entries are left as they are.
        val data: MutableList<OtherToolViewParameterBean> =
            mOtherToolViewAdapter!!.data
        for (i in data.indices) {
            val otherToolViewParameterBean = data[i]
            if (otherToolViewParameterBean.toolType == otherToolType) {
                otherToolViewParameterBean.isSelect = isSelected
                mOtherToolViewAdapter!!.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * 设置是否选中
     */
    fun setToolViewIsSelect(isSelected: Boolean, toolType: Int) {
        // Runs the same action as a click on that extra button, but skips the clickEnable check.
        // For scratch paper, micro-record and cover, the observer receives the given state
        // directly.
        dispatchClickItem(isSelected, toolType)
    }

    /**
     * 是否选中
     */
    private fun getOtherToolViewIsSelect(otherToolType: Int): Boolean {
        // Returns the select flag of the first entry of the given type.
        val data: MutableList<OtherToolViewParameterBean> =
            mOtherToolViewAdapter!!.data
        for (i in data.indices) {
            val otherToolViewParameterBean = data[i]
            if (otherToolViewParameterBean.toolType == otherToolType) {
                return otherToolViewParameterBean.isSelect
            }
        }
        // A type that is not in the list reads as not selected.
        return false
    }

    /**
     * 删除HandWritingView
     */
    fun removeHandWritingView(handWritingView: HandWritingView?) {
        // Only takes the canvas out of the list, so later tool changes skip it.
        if (mHandWritingViewList != null) {
            mHandWritingViewList!!.remove(handWritingView)
        }
    }

    /**
     * 删除HandWritingView
     */
    fun removeHandWritingView(handWritingView: ScrollHandWritingView?) {
        if (mScrollHandWritingViewList != null) {
            mScrollHandWritingViewList!!.remove(handWritingView)
        }
    }

    /**
     * 集成手写、保存笔迹、橡皮
     */
    fun setHandWritingView(handWritingView: HandWritingView) {
        setHandWritingView(handWritingView, true)
    }

    fun setHandWritingView(handWritingView: HandWritingView, isClearAlreadyExist: Boolean) {
        // With isClearAlreadyExist true, the list is replaced by this single canvas. Otherwise the
        // canvas is appended, and a canvas already in the list returns early without re-applying
        // settings.
        if (isClearAlreadyExist || mHandWritingViewList == null) {
            mHandWritingViewList = mutableListOf(handWritingView)
        } else {
            if (mHandWritingViewList!!.contains(handWritingView)) {
                return
            }
            mHandWritingViewList!!.add(handWritingView)
        }
        // The current size, colour, listener and mode are pushed to every canvas in the list, not
        // only to the new one.
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }

    /**
     * 集成手写、保存笔迹、橡皮
     */
    fun setHandWritingViews(handWritingViewList: List<HandWritingView>) {
        setHandWritingViews(handWritingViewList, true)
    }

    fun setHandWritingViews(
        handWritingViewList: List<HandWritingView>,
        isClearAlreadyExist: Boolean
    ) {
        if (isClearAlreadyExist || mHandWritingViewList == null) {
            mHandWritingViewList = ArrayList(handWritingViewList)
        } else {
            // Unlike the single-view overload, appending a list does not skip canvases that are
            // already present.
            mHandWritingViewList!!.addAll(handWritingViewList)
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }


    /**
     * 集成手写、保存笔迹、橡皮
     */
    fun setHandWritingView(handWritingView: ScrollHandWritingView) {
        setHandWritingView(handWritingView, true)
    }

    /**
     * Same rules as the HandWritingView overload, applied to the scrolling list.
     */
    fun setHandWritingView(handWritingView: ScrollHandWritingView, isClearAlreadyExist: Boolean) {
        if (isClearAlreadyExist || mScrollHandWritingViewList == null) {
            mScrollHandWritingViewList = mutableListOf(handWritingView)
        } else {
            if (mScrollHandWritingViewList!!.contains(handWritingView)) {
                return
            }
            mScrollHandWritingViewList!!.add(handWritingView)
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }

    /**
     * 集成手写、保存笔迹、橡皮
     */
    fun setScrollHandWritingViews(handWritingViewList: List<ScrollHandWritingView>) {
        setScrollHandWritingViews(handWritingViewList, true)
    }

    fun setScrollHandWritingViews(
        handWritingViewList: List<ScrollHandWritingView>,
        isClearAlreadyExist: Boolean
    ) {
        // A new list is built from the given one, so later changes to the caller's list are not
        // seen here.
        if (isClearAlreadyExist || mScrollHandWritingViewList == null) {
            mScrollHandWritingViewList = ArrayList(handWritingViewList)
        } else {
            mScrollHandWritingViewList!!.addAll(handWritingViewList)
        }
        setHandWritingViewPenSize()
        setHandWritingViewPenColor()
        setHandWritingViewListener()
        setHandWritingViewWriteOrRubber()
    }

    /**
     * Only stores the flag; it is read by the next allowed-colour check and the next pen popup.
     */
    fun setRedColorIsShow(redColorIsShow: Boolean) {
        mRedColorIsShow = redColorIsShow
    }

    fun setOrangeColorIsShow(orangeColorIsShow: Boolean) {
        mOrangeColorIsShow = orangeColorIsShow
    }

    private var mIClearStrokesObserver: HandToolObserver.IClearStrokesObserver? = null

    /**
     * 注册清除所有笔迹观察者
     */
    fun registerClearStrokesObserver(observer: HandToolObserver.IClearStrokesObserver?): HandWritingToolViewClean {
        mIClearStrokesObserver = observer
        return this
    }

    /**
     * Receives a config snapshot after each user-driven tool, colour, size or shape change.
     */
    private var mToolConfigChangeObserver: HandToolObserver.IToolConfigChangeObserver? = null

    /**
     * 注册设置改变监听
     */
    fun registerToolConfigChangeObserver(observer: HandToolObserver.IToolConfigChangeObserver?): HandWritingToolViewClean {
        mToolConfigChangeObserver = observer
        return this
    }

    private var mCloseActivityObserver: HandToolObserver.ICloseActivityObserver? = null

    /**
     * 注册关闭Activity监听
     */
    fun registerCloseActivityObserver(observer: HandToolObserver.ICloseActivityObserver): HandWritingToolViewClean {
        mCloseActivityObserver = observer
        return this
    }

    /**
     * 工具配置改变时
     */
    private fun onToolConfigChange() {
        // Does nothing when no observer is registered; the snapshot is built only when there is
        // one.
        if (mToolConfigChangeObserver != null) {
            mToolConfigChangeObserver!!.onConfigChange(getHandWritingConfig())
        }
    }

    /**
     * 获取此时的画笔颜色等配置
     */
    fun getHandWritingConfig(): HandWritingToolMoreConfig {
        // Builds a snapshot of the current tool state, which restoreHandWritingConfig can apply
        // later. It throws if no pen selection exists yet.
        val selectToolIndex = mSelectedToolIndex
        val drawLineType = mSelectChoicePenParameterBean!!.penDrawType
        val drawGraphicsType = mSelectedGraphType
        val penSize = mSelectedPenSize
        val penColorRes = mSelectChoicePenParameterBean!!.penColor
        val scratchPaperIsSelect = getOtherToolViewIsSelect(OTHER_TOOL_TYPE_SCRATCH_PAPER)
        val whiteBoardFileName = ""
        // The scratch paper state comes from the adapter entry, so it reads false when that button
        // is absent.
        val handWritingToolMoreConfig = HandWritingToolMoreConfig(
            selectToolIndex, drawLineType, drawGraphicsType,
            penSize, penColorRes, scratchPaperIsSelect, whiteBoardFileName
        )
        Log.d(
            TAG,
            "getHandWritingConfig: handWritingToolMoreConfig=$handWritingToolMoreConfig"
        )
        return handWritingToolMoreConfig
    }

    /**
     * 重新加载配置
     */
    fun restoreHandWritingConfig(handWritingToolMoreConfig: HandWritingToolMoreConfig?) {
        Log.d(TAG, "restoreHandWritingConfig: handWritingToolMoreConfig=$handWritingToolMoreConfig")
        // A null config is ignored. Otherwise the tool index, shape, size and scratch-paper flag
        // are applied. Colour and line type are copied only into an existing selection bean.
        if (handWritingToolMoreConfig != null) {
            mSelectedToolIndex = handWritingToolMoreConfig.selectToolIndex
            mSelectedGraphType = handWritingToolMoreConfig.drawGraphicsType
            mSelectedPenSize = handWritingToolMoreConfig.penSize
            // If the scratch-paper button is absent, the stored flag is dropped.
            setScratchPaperSelected(handWritingToolMoreConfig.scratchPaperIsSelect)
            mSelectChoicePenParameterBean?.run {
                penDrawType = handWritingToolMoreConfig.drawLineType
                penColor = handWritingToolMoreConfig.penColorRes
            }
            // The pen drawables must be refreshed before the reset redraws the buttons with them.
            updateSelectChoicePenParameterBean()
            // Passing false applies the state to the canvases without sending the restored config
            // back to the observer.
            resetHandwritingConfig(false)
        }
    }

    /**
     * Only stores the flag; it is passed to the next pen popup.
     */
    fun setColorSelectListVisibility(colorSelectListVisibility: Boolean) {
        mColorSelectListVisibility = colorSelectListVisibility
    }

    /**
     * Each manager may still be null if its popup was never opened.
     */
    private fun dismissPopupWindow() {
        mChoiceLinePopupManager?.dismissPopupWindow()
        mChoiceGraphPopupManager?.dismissPopupWindow()
        mChoiceRubberClearAllPopupManager?.dismissPopupWindow()
    }

    companion object {

        /**
         * These indexes must match the order of mToolViewList set up in loadLayout.
         */
        private const val TOOL_INDEX_PEN = 0
        private const val TOOL_INDEX_RUBBER = 1
        private const val TOOL_INDEX_GRAPH = 2
        /**
         * Public so callers can pass them to setToolViewIsSelect. The adapter entries and
         * dispatchClickItem match on these values.
         */
        const val OTHER_TOOL_TYPE_SCRATCH_PAPER = 1
        const val OTHER_TOOL_TYPE_SCREEN_SHOT = 2
        const val OTHER_TOOL_TYPE_TAKE_PHOTO = 3
        const val OTHER_TOOL_TYPE_MICRO_RECORD = 4
        const val OTHER_TOOL_TYPE_COVER= 5
        private val TAG: String = HandWritingToolViewClean::class.java.simpleName
    }

    /**
     * Only stores the flag, which gates colour position 7 in later allowed-colour checks.
     */
    fun setWhiteColorIsShow(whiteColorIsShow: Boolean) {
        mWhiteColorIsShow = whiteColorIsShow
    }
}
