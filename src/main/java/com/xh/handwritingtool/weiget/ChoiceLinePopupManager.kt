/*
 * Shows a pen settings popup next to an anchor view, where the user picks a drawing type, a pen
 * color and one of four pen sizes, and reports each pick through an ILineStateListener.
 * initPopupWindow inflates the content once, rebuilds the three pickers inside it, then creates a
 * new BasePopupWindow and shows it. Each pick notifies the listener and dismisses the popup, and
 * onDismiss then reports that the popup is hidden. Pen size is shown by applying one of four
 * ConstraintSets to a single ConstraintLayout with a short animation, so initPenSizeList must
 * build the sets before setPenSize can apply them.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.ChoicePenColorAdapter
import com.xh.handwritingtool.adapter.ChoicePenDrawTypeAdapter
import com.xh.handwritingtool.bean.ChoicePenParameterBean
import com.xh.handwritingtool.bean.PenColorSelectBean
import com.xh.handwritingtool.listener.ILineStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.PenResConfig
import com.zhitongyunle.xh_handwriting.DrawType

/**
 * @description: 画笔弹出框
 */
class ChoiceLinePopupManager(context: Context) : View.OnClickListener,
    PopupWindow.OnDismissListener {

    private val TAG: String = "ChoiceLinePopupManager"

    private var mContext: Context? = null
    private var mLayoutInflater: LayoutInflater? = null
    /**
     * Inflated on the first initPopupWindow call and kept afterwards, so the pickers found inside
     * it are the same views each time the popup opens.
     */
    private var mRootLayout: View? = null
    private var mRecyclerViewDrawType: RecyclerView? = null
    private var mRecyclerViewPenColor: RecyclerView? = null
    private var mClShapeHandWritingPenSize: ConstraintLayout? = null
    /**
     * Filled by initPenSizeList with the four size buttons; setPenSize walks it to mark the button
     * whose tag equals the chosen size as selected.
     */
    private var mPenSizeViewList: MutableList<View> = mutableListOf()

    private var mChoicePenDrawTypeAdapter: ChoicePenDrawTypeAdapter? = null
    private var mChoicePenColorAdapter: ChoicePenColorAdapter? = null

    /**
     * Replaced by a new window on each initPopupWindow call; dismissPopupWindow acts only on the
     * most recent one.
     */
    private var mPopupWindow: BasePopupWindow? = null
    private var mPenParameterSelectedListener: ILineStateListener? = null

    /**
     * The height is fixed, and the width drops from dp_360 to dp_240 when the color column is
     * hidden.
     */
    private val mPopupWindowHeight =
        HandToolUtils.getDimension(context, R.dimen.dp_288)
    private val mPopupWindowWidth =
        HandToolUtils.getDimension(context, R.dimen.dp_360)
    private val mPopupWindowWidthNoColor =
        HandToolUtils.getDimension(context, R.dimen.dp_240)
    /**
     * Gap between the anchor and the popup, used as the x offset in portrait and as the y offset
     * in landscape.
     */
    private val mMarginDimension =
        HandToolUtils.getDimension(context, R.dimen.dp_8)

    /**
     * One set per size button. Set 1 is captured from the inflated layout itself, and sets 2 to 4
     * come from separate layout files. All four stay null until initPenSizeList reaches its fourth
     * button, and setPenSize dereferences them without a check.
     */
    private var mConstraintSetSmall1: ConstraintSet? = null
    private var mConstraintSetSmall2: ConstraintSet? = null
    private var mConstraintSetSmall3: ConstraintSet? = null
    private var mConstraintSetSmall4: ConstraintSet? = null

    init {
        mContext = context
        mLayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }


    /**
     * Handles only the four size buttons, each of which carries its size as a Float tag set in
     * initPenSizeList. The listener is told first, then the layout animates to the new size, then
     * the popup closes, which in turn fires onDismiss.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_hand_writing_tool_pen_size_small1,
            R.id.btn_hand_writing_tool_pen_size_small2,
            R.id.btn_hand_writing_tool_pen_size_small3,
            R.id.btn_hand_writing_tool_pen_size_small4,
            -> {
                val penSize = v.getTag(R.id.tag_tool_pen_size) as Float
                mPenParameterSelectedListener?.onPenSizeSelected(penSize)
                setPenSize(penSize)
                dismissPopupWindow()
            }
            else -> {}
        }
    }

    /**
     * @param view                  位置参照View
     * @param orientationIsVertical 是否竖屏
     * @param penColorSelectBeanList 画笔颜色列表
     */
    fun initPopupWindow(
        view: View,
        orientationIsVertical: Boolean,
        selectChoicePenParameterBean: ChoicePenParameterBean,
        selectedPenSize: Float,
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        penParameterSelectedListener: ILineStateListener,
        whiteColorIsShow: Boolean,
        redColorIsShow: Boolean,
        studentRedColorIsShow: Boolean,
        orangeColorIsShow: Boolean,
        colorSelectListVisibility: Boolean,
    ) {
        // Stored before the pickers are built, because their click handlers read this field when a
        // click happens.
        mPenParameterSelectedListener = penParameterSelectedListener

        if (mRootLayout == null) {
            mRootLayout = mLayoutInflater!!.inflate(
                R.layout.layout_hand_writing_tool_line_popup_window, null
            )
        }

        val selectPenDrawType = selectChoicePenParameterBean.penDrawType
        initPenDrawTypeList(selectPenDrawType)
        initPenColorList(
            penColorSelectBeanList,
            selectChoicePenParameterBean.penColor,
            whiteColorIsShow,
            redColorIsShow,
            studentRedColorIsShow,
            orangeColorIsShow,
            colorSelectListVisibility
        )
        initPenSizeList(selectedPenSize)

        // A new window wraps the same content view on every call.
        mPopupWindow = BasePopupWindow(mContext)
        mPopupWindow!!.contentView = mRootLayout
        mPopupWindow!!.height = mPopupWindowHeight
        mPopupWindow!!.width = if (colorSelectListVisibility) {
            mPopupWindowWidth
        } else {
            mPopupWindowWidthNoColor
        }

        mPopupWindow!!.setOutsideTouchable(true)
        mPopupWindow!!.setOnDismissListener(this)
        // An empty ColorDrawable gives a transparent background, and PopupWindow needs a
        // background for outside touches to dismiss it on older Android versions.
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable())
        // Lets the window extend past the screen edges instead of being moved to fit.
        mPopupWindow!!.setClippingEnabled(false)

        if (orientationIsVertical) {
            // Portrait: the popup sits to the right of the anchor with a margin gap, and the
            // -view.height y offset lifts it from below the anchor up to the anchor's top edge.
            // For example, a 100 px wide, 80 px tall anchor with an 8 px margin puts the popup 108
            // px right of the anchor's left edge and level with its top.
            mPopupWindow!!.showAsDropDown(view, view.width + mMarginDimension, -view.height)
        } else {
            // Landscape: the popup sits directly below the anchor with left edges aligned and the
            // margin as a gap.
            mPopupWindow!!.showAsDropDown(view, 0, mMarginDimension)
        }

        // Paired with onDismiss, which reports false when the popup closes.
        mPenParameterSelectedListener?.onPenPopupWindowShowStateChange(true)
    }

    /**
     * Shows PenResConfig.penDrawTypeList as a vertical list, with a new adapter on each call that
     * starts with the current draw type selected.
     */
    private fun initPenDrawTypeList(selectPenDrawType: DrawType) {
        val drawTypeList = PenResConfig.penDrawTypeList
        mRecyclerViewDrawType =
            mRootLayout!!.findViewById(R.id.recycler_view_line_hand_writing_tool) as RecyclerView
        mRecyclerViewDrawType?.layoutManager = LinearLayoutManager(mContext)
        mChoicePenDrawTypeAdapter = ChoicePenDrawTypeAdapter(drawTypeList, selectPenDrawType)
        mRecyclerViewDrawType?.adapter = mChoicePenDrawTypeAdapter
        // The position indexes adapter.data. The adapter's own selection is updated first, then
        // the listener is told, then the popup closes.
        mChoicePenDrawTypeAdapter!!.setOnItemClickListener { adapter, view, position ->
            mChoicePenDrawTypeAdapter?.let { drawTypeAdapter ->
                val adapterData = drawTypeAdapter.data
                val drawType = adapterData[position]
                drawTypeAdapter.setSelectedPenType(drawType)
                mPenParameterSelectedListener?.onPenDrawTypeSelected(drawType)
                dismissPopupWindow()
            }
        }
    }

    /**
     * Filters the given list in place before passing it to the adapter, so the caller's list
     * itself loses each color whose flag is false. For example, with orangeColorIsShow false,
     * every entry whose penColorResId is color_FA9D00 is removed. When the column is hidden, the
     * list is left untouched and no new adapter is created.
     */
    private fun initPenColorList(
        penColorSelectBeanList: MutableList<PenColorSelectBean>,
        selectPenColor: Int,
        whiteColorIsShow: Boolean,
        redColorIsShow: Boolean,
        studentRedColorIsShow: Boolean,
        orangeColorIsShow: Boolean,
        colorSelectListVisibility: Boolean,
    ) {
        mRecyclerViewPenColor =
            mRootLayout!!.findViewById(R.id.recycler_view_color_hand_writing_tool) as RecyclerView
        val spacerRecyclerViewColorLeft =
            mRootLayout!!.findViewById(R.id.spacer_recycler_view_color_hand_writing_tool_left) as View
        if (colorSelectListVisibility) {
            mRecyclerViewPenColor!!.visibility = View.VISIBLE
            spacerRecyclerViewColorLeft.visibility = View.VISIBLE
            // Lays the colors out in a grid two columns wide.
            mRecyclerViewPenColor!!.layoutManager = GridLayoutManager(mContext, 2)
            // An iterator is used so entries can be removed while the list is walked. Each
            // resource id matches at most one of the four checks, so each entry is removed at most
            // once.
            val penColorSelectBeanListIterator = penColorSelectBeanList.iterator()
            while (penColorSelectBeanListIterator.hasNext()) {
                val penColorSelectBean = penColorSelectBeanListIterator.next()
                val penColorResId = penColorSelectBean.penColorResId
                if (penColorResId == R.color.color_FA9D00 && !orangeColorIsShow) {
                    penColorSelectBeanListIterator.remove()
                }
                if (penColorResId == R.color.color_FFFFFF && !whiteColorIsShow) {
                    penColorSelectBeanListIterator.remove()
                }
                if (penColorResId == R.color.color_ED2424 && !redColorIsShow) {
                    penColorSelectBeanListIterator.remove()
                }
                if (penColorResId == R.color.color_FF9797 && !studentRedColorIsShow) {
                    penColorSelectBeanListIterator.remove()
                }
            }
            mChoicePenColorAdapter = ChoicePenColorAdapter(penColorSelectBeanList, selectPenColor)
            mRecyclerViewPenColor!!.adapter = mChoicePenColorAdapter
            mChoicePenColorAdapter!!.setOnItemClickListener { _, _, position ->
                mChoicePenColorAdapter?.let { penColorAdapter ->
                    val adapterData = penColorAdapter.data
                    // The value reported is the bean's penColor, not the penColorResId used for
                    // filtering.
                    val penColorSelectBean = adapterData[position]
                    val penColor = penColorSelectBean.penColor
                    penColorAdapter.setSelectPenColor(penColor)
                    mPenParameterSelectedListener?.onPenColorSelected(penColor)
                    dismissPopupWindow()
                }
            }
        } else {
            mRecyclerViewPenColor!!.visibility = View.GONE
            spacerRecyclerViewColorLeft.visibility = View.GONE
        }
    }

    /**
     * Wires the four size buttons, in layout order, to the first four entries of
     * PenResConfig.penSizeArray, so button n carries penSizeArray[n-1] as its tag.
     */
    private fun initPenSizeList(selectedPenSize: Float) {
        mClShapeHandWritingPenSize =
            mRootLayout!!.findViewById(R.id.cl_shape_hand_writing_pen_size) as ConstraintLayout

        val shapeHandWritingPenSizeButtonIdArray = intArrayOf(
            R.id.btn_hand_writing_tool_pen_size_small1,
            R.id.btn_hand_writing_tool_pen_size_small2,
            R.id.btn_hand_writing_tool_pen_size_small3,
            R.id.btn_hand_writing_tool_pen_size_small4,
        )
        val penSizeArray = PenResConfig.penSizeArray
        for (i in shapeHandWritingPenSizeButtonIdArray.indices) {
            val penSizeButton =
                mRootLayout!!.findViewById(shapeHandWritingPenSizeButtonIdArray[i]) as ImageView
            mPenSizeViewList.add(penSizeButton)
            penSizeButton.setTag(R.id.tag_tool_pen_size, penSizeArray[i])
            penSizeButton.setOnClickListener(this)
            // After the last button, build the constraint sets for each pen size
            if (i + 1 > 3) {
                // The layout is reused, so the smallest size's set is taken from it only once,
                // before any other size has been applied to it.
                if (mConstraintSetSmall1 == null) {
                    mConstraintSetSmall1 = ConstraintSet()
                    mConstraintSetSmall1!!.clone(mClShapeHandWritingPenSize)
                }

                // Sets 2 to 4 are rebuilt from their own layout files on every call; only set 1 is
                // kept across calls.
                mConstraintSetSmall2 = ConstraintSet()
                mConstraintSetSmall2!!.clone(
                    mContext,
                    R.layout.layout_hand_writing_tool_pen_size_small2
                )

                mConstraintSetSmall3 = ConstraintSet()
                mConstraintSetSmall3!!.clone(
                    mContext,
                    R.layout.layout_hand_writing_tool_pen_size_small3
                )

                mConstraintSetSmall4 = ConstraintSet()
                mConstraintSetSmall4!!.clone(
                    mContext,
                    R.layout.layout_hand_writing_tool_pen_size_small4
                )

                // Runs once the sets exist, so the popup opens showing the currently selected
                // size. The break ends the loop, which has no further index at this point.
                setPenSize(selectedPenSize)
                break
            }
        }
    }

    /**
     * Returns early if the size layout has not been looked up yet. Otherwise it starts a 100 ms
     * AutoTransition so the constraint change animates, applies the set whose index in
     * penSizeArray holds penSize, and marks only the matching button as selected. Matching uses
     * exact Float equality, so a size outside the first four entries applies no set and leaves no
     * button selected.
     */
    private fun setPenSize(penSize: Float) {
        Log.d(TAG, "setPenSize: penSize=$penSize")
        if (mClShapeHandWritingPenSize == null) {
            return
        }

        TransitionManager.beginDelayedTransition(
            mClShapeHandWritingPenSize!!,
            AutoTransition().apply {
                duration = 100
            }
        )

        val penSizeArray = PenResConfig.penSizeArray
        when (penSize) {
            penSizeArray[0] -> {
                mConstraintSetSmall1!!.applyTo(mClShapeHandWritingPenSize)
            }

            penSizeArray[1] -> {
                mConstraintSetSmall2!!.applyTo(mClShapeHandWritingPenSize)
            }

            penSizeArray[2] -> {
                mConstraintSetSmall3!!.applyTo(mClShapeHandWritingPenSize)
            }

            penSizeArray[3] -> {
                mConstraintSetSmall4!!.applyTo(mClShapeHandWritingPenSize)
            }
        }

        mPenSizeViewList.forEach {
            val penSizeTag = it.getTag(R.id.tag_tool_pen_size) as Float
            it.isSelected = (penSizeTag == penSize)
        }
    }

    /**
     * Runs on each dismissal, whether it comes from a pick or an outside touch, and reports false
     * to balance the true sent when the popup was shown.
     */
    override fun onDismiss() {
        mPenParameterSelectedListener?.onPenPopupWindowShowStateChange(false)
    }

    /**
     * Does nothing when no popup has been created yet.
     */
    fun dismissPopupWindow() {
        mPopupWindow?.dismiss()
    }
}
