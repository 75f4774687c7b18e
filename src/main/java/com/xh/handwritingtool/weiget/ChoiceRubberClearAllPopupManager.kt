/*
 * Shows a small clickable popup next to a tool anchor view; tapping it asks the listener to clear
 * all strokes, then closes the popup. The window is built on the first initPopupWindow call and
 * reused after that. Each call replaces the listener, shows the popup again and reports the shown
 * state as true. Any later dismissal, whether from an outside touch, a tap or dismissPopupWindow,
 * reaches onDismiss, which reports false.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.xh.handtoolview.R
import com.xh.handwritingtool.listener.IRubberStateListener
import com.xh.handwritingtool.uils.HandToolUtils

class ChoiceRubberClearAllPopupManager(private val mContext: Context) : PopupWindow.OnDismissListener {

    private val mLayoutInflater: LayoutInflater =
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Stays null until the first initPopupWindow call, so dismissPopupWindow does nothing before
     * then.
     */
    private var mPopupWindow: BasePopupWindow? = null
    private val mPopupWindowWidth = HandToolUtils.getDimension(mContext, R.dimen.dp_144)
    private val mPopupWindowHeight = HandToolUtils.getDimension(mContext, R.dimen.dp_56)
    private var mRubberStateListener: IRubberStateListener? = null
    private val mMarginDimension = HandToolUtils.getDimension(mContext, R.dimen.dp_8)

    fun initPopupWindow(view: View, orientationIsVertical: Boolean, rubberStateListener: IRubberStateListener) {
        mRubberStateListener = rubberStateListener
        if (mPopupWindow == null) {
            val contentView = mLayoutInflater.inflate(R.layout.layout_hand_writing_tool_clear_all_strokes_popup_window, null, false)
            mPopupWindow = BasePopupWindow(contentView, mPopupWindowWidth, mPopupWindowHeight)
            mPopupWindow!!.setBackgroundDrawable(ColorDrawable(0))
            mPopupWindow!!.isOutsideTouchable = true
            mPopupWindow!!.setOnDismissListener(this)
            mPopupWindow!!.isClippingEnabled = false
            mPopupWindow!!.isTouchable = true
            // The handler reads the field instead of the parameter captured here, so it calls
            // whichever listener the latest initPopupWindow call set.
            contentView.setOnClickListener {
                mRubberStateListener?.onClearAll()
                mPopupWindow?.dismiss()
            }
        }
        if (orientationIsVertical) {
            // Places the popup to the right of the anchor plus the margin, vertically centred on
            // it. Example: height 48 and popup height 56 give y = -52.
            mPopupWindow!!.showAsDropDown(view, view.width + mMarginDimension, -(view.height + mPopupWindowHeight) / 2)
        } else {
            // Centres the popup horizontally under the anchor, below it by the margin. Example: an
            // anchor 100 wide and a popup 144 wide give x = -22.
            mPopupWindow!!.showAsDropDown(view, (view.width - mPopupWindowWidth) / 2, mMarginDimension)
        }
        mRubberStateListener?.onRubberPopupWindowShowStateChange(true)
    }

    /**
     * The window calls this for every dismissal, including the one in the content click handler,
     * so hidden-state reports come only from here.
     */
    override fun onDismiss() {
        mRubberStateListener?.onRubberPopupWindowShowStateChange(false)
    }

    fun dismissPopupWindow() {
        mPopupWindow?.dismiss()
    }
}
