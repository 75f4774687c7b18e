// Stand-in for the maker's player library (com.xh.player): its handwriting board, the handwriting
// library's board (HandWritingView) with the player's switches.
package com.xh.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.zhitongyunle.xh_handwriting.HandWritingView

open class MakerHandWritingView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    HandWritingView(context, attrs, defStyleAttr) {

    /** When false the board takes no touches: they go to the views below it. */
    var touchEnable = true

    /** The player's pen-tip mark; this board draws none, so these are kept only. */
    var isMarkVisible = false
    var isHidePenMark = false

    /** The player's stroke length limit and rubber kind; this board keeps them only. */
    var strokesThreshold = 0
    private var useOriginRubber = false

    fun setUseOriginRubber(useOriginRubber: Boolean) {
        this.useOriginRubber = useOriginRubber
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = touchEnable && super.onTouchEvent(event)
}
