/*
 * Keeps every setting in a field until the base class builds the layout and calls initView, so the
 * chained setters must run before showDialog. Sizes, colours and texts are resource ids resolved
 * through Utils against the application context, and 0 means keeping whatever the layout file
 * sets.
 */
package com.xh.common.widget

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.xh.common.base.BaseDialogFragment
import com.xh.common.util.Utils
import com.xh.wronganswermodule.R

/**
 * A message with a confirm button and, unless single-button, a cancel button; each button runs
 * its listener (the dialog stays open until the listener dismisses it). Set up with the chained
 * setters, then showDialog(tag) on the top activity.
 */
class MessageDialogFragment : BaseDialogFragment() {

    /**
     * Dimension resource ids for the dialog size. Only newInstance sets them; getDialogWidth and
     * getDialogHeight resolve them to pixels.
     */
    private var widthRes = 0
    private var heightRes = 0
    private var singleButton = false
    private var content = ""
    private var contentColor = 0
    private var contentSize = 0
    private var confirmText = 0
    private var confirmColor = 0
    private var confirmSize = 0
    private var cancelText = 0
    private var cancelColor = 0
    private var cancelSize = 0
    /**
     * No-op defaults, so a button without a listener does nothing, not even close the dialog.
     */
    private var onConfirm: () -> Unit = {}
    private var onCancel: () -> Unit = {}
    private var touchOutside = false

    override fun getRootViewLayout() = R.layout.layout_message_dialog_fragment

    override fun getDialogWidth() = Utils.getDimension(widthRes)

    override fun getDialogHeight() = Utils.getDimension(heightRes)

    override fun initView() {
        // The content text is always set, so without setContentInfo the message shows "" rather
        // than the layout's own text.
        findViewById<TextView>(R.id.tv_message_content).style(content, contentColor, contentSize)
        findViewById<TextView>(R.id.tv_message_confirm).apply {
            // The text is styled only for a non-zero string id, so a zero confirmText also leaves
            // the confirm colour and size ids unused.
            if (confirmText != 0) style(getString(confirmText), confirmColor, confirmSize)
            setOnClickListener { onConfirm() }
        }
        findViewById<TextView>(R.id.tv_message_cancel).apply {
            // GONE takes the cancel button out of the layout, not just out of sight.
            visibility = if (singleButton) View.GONE else View.VISIBLE
            if (cancelText != 0) style(getString(cancelText), cancelColor, cancelSize)
            setOnClickListener { onCancel() }
        }
    }

    /**
     * Sets the text, then the colour and pixel size only where their ids are non-zero.
     */
    private fun TextView.style(text: String, @ColorRes color: Int, @DimenRes size: Int) {
        this.text = text
        if (color != 0) setTextColor(Utils.getColor(color))
        // getDimension already gives pixels, so COMPLEX_UNIT_PX stops the size from being scaled a
        // second time as sp.
        if (size != 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getDimension(size).toFloat())
    }

    fun setIsSingleButton(single: Boolean) = apply { singleButton = single }

    /** Whether back closes the dialog. */
    fun setOnCancelEnable(enable: Boolean) = apply { isCancelable = enable }

    /** Whether a touch outside closes the dialog. */
    fun setOnTouchOutside(enable: Boolean) = apply { touchOutside = enable }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog exists. A touch outside closes it only when it is
        // cancelable at all, so setOnTouchOutside(true) with setOnCancelEnable(false) keeps it
        // open.
        dialog?.setCanceledOnTouchOutside(touchOutside && isCancelable)
    }

    fun setContentInfo(text: String, @ColorRes color: Int, @DimenRes size: Int) = apply {
        content = text
        contentColor = color
        contentSize = size
    }

    fun setOnDoubleBtnTextInfo(
        @StringRes confirmText: Int, @ColorRes confirmColor: Int, @DimenRes confirmSize: Int,
        @StringRes cancelText: Int, @ColorRes cancelColor: Int, @DimenRes cancelSize: Int
    ) = apply {
        this.confirmText = confirmText
        this.confirmColor = confirmColor
        this.confirmSize = confirmSize
        this.cancelText = cancelText
        this.cancelColor = cancelColor
        this.cancelSize = cancelSize
    }

    fun setOnConfirmClickListener(listener: () -> Unit) = apply { onConfirm = listener }

    fun setOnCancelClickListener(listener: () -> Unit) = apply { onCancel = listener }

    fun showDialog(tag: String) {
        removeAndShowDialog(tag, null)
    }

    companion object {
        /**
         * The only place widthRes and heightRes are set, so a dialog needs this factory for its
         * size.
         */
        fun newInstance(@DimenRes widthRes: Int, @DimenRes heightRes: Int) = MessageDialogFragment().apply {
            this.widthRes = widthRes
            this.heightRes = heightRes
        }
    }
}
