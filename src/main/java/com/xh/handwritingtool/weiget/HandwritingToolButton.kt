/*
 * A compound tool button that inflates a layout holding a top and a bottom selector icon into
 * itself. Callers fill it with setToolDrawable, which shows one icon or two.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.xh.handtoolview.R

class HandwritingToolButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var mButtonTopIcon: SelectorImageView? = null
    private var mButtonBottomIcon: SelectorImageView? = null

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_hand_writing_tool_button, this)
        mButtonTopIcon = view.findViewById(R.id.hand_writing_tool_button_top_icon)
        mButtonBottomIcon = view.findViewById(R.id.hand_writing_tool_button_bottom_icon)
    }


    /**
     * A single resource sets the top icon and removes the bottom one. Two resources set both icons
     * in order. Any other count, including none, leaves both icons unchanged.
     */
    fun setToolDrawable(vararg iconDrawableRes: Int) {
        when (iconDrawableRes.size) {
            1 -> {
                mButtonTopIcon?.setImageResource(iconDrawableRes[0])
                // GONE rather than INVISIBLE, so the hidden bottom icon also takes up no layout
                // space.
                mButtonBottomIcon?.visibility = View.GONE
            }
            2 -> {
                mButtonTopIcon?.setImageResource(iconDrawableRes[0])
                mButtonBottomIcon?.setImageResource(iconDrawableRes[1])
                mButtonBottomIcon?.visibility = View.VISIBLE
            }
        }

    }

}
