/*
 * A horizontal row of dots, one per item. Setting totalCount clears the row, hides it for zero or
 * one item and adds one fixed-size TextView per item with the configured background drawable.
 * selectedIndex marks the matching child as selected so the drawable can show that state. A tap on
 * a dot reports its index through onIndicatorClick. Dot size, margin and drawable are read once
 * from XML attributes.
 */
package com.xh.wronganswer.errordetail.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.wronganswermodule.R

class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mRoundSize: Float
    private val mRoundPadding: Float
    /**
     * The setter updates existing dots, and a rebuild also reads it, so either setter may be
     * called first. An index outside 0 until childCount leaves every dot unselected.
     */
    var selectedIndex: Int = 0
        set(value) {
            field = value
            setIndex(value)
        }

    /**
     * init replaces this with the attribute value, falling back to the same drawable.
     */
    private var drawableStyle = R.drawable.wrong_answer_shape_image_indicator_item_bg_selector

    private var mTotalCount: Int = 0

    var onIndicatorClick: ((index: Int) -> Unit)? = null

    private fun setIndex(index: Int) {
        val count = childCount
        for (i in 0 until count) {
            val v = getChildAt(i)
            v.isSelected = index == i
        }
    }

    /**
     * Every assignment rebuilds, even with the same value. For example, 3 gives three visible
     * dots, while 1 builds one dot but hides the row.
     */
    var totalCount: Int
        set(value) {
            mTotalCount = value
            removeAllViews()
            visibility = if (mTotalCount == 1 || mTotalCount == 0) View.GONE else View.VISIBLE

            initIndicatorView()
        }
        get() {
            return mTotalCount
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView)
        mRoundSize = typedArray.getDimension(
            R.styleable.IndicatorView_round_size,
            resources.getDimension(R.dimen.dp_14)
        )
        mRoundPadding = typedArray.getDimension(
            R.styleable.IndicatorView_round_padding,
            resources.getDimension(R.dimen.dp_9)
        )
        drawableStyle = typedArray.getResourceId(
            R.styleable.IndicatorView_drawable_style,
            R.drawable.wrong_answer_shape_image_indicator_item_bg_selector
        )
        typedArray.recycle()
        orientation = HORIZONTAL
        // These are raw pixels, not dimension resources.
        setPadding(5, 5, 5, 5)
    }

    private fun initIndicatorView() {
        for (i in 0 until mTotalCount) {
            val view = TextView(context)
            // Sizes are truncated to whole pixels. Each dot has mRoundPadding on both sides, so
            // two neighbours sit twice that apart.
            val params = LayoutParams(mRoundSize.toInt(), mRoundSize.toInt())
            params.setMargins(mRoundPadding.toInt(), 0, mRoundPadding.toInt(), 0)
            params.gravity = Gravity.CENTER
            view.layoutParams = params
            view.isSelected = selectedIndex == i
            view.setBackgroundResource(drawableStyle)
            // i is captured per iteration, so each dot reports its own index. The handler is read
            // at click time, so it may be set after totalCount.
            view.setOnClickListener {
                onIndicatorClick?.invoke(i)
            }
            addView(view)
        }
    }

}
