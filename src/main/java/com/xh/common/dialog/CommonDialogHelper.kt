/*
 * Collects message, button texts, single-line and listener on a fresh builder, then shows an
 * AlertDialog on the top live activity. Both dialog helpers share topActivity and fromHtml from
 * here. The progress dialog is one static instance for the whole app, so any builder can hide what
 * another showed. Its two methods work inside ViewHandler.runOnMain.
 */
package com.xh.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.text.Html
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.xh.common.base.AppManager
import com.xh.common.util.ViewHandler

/**
 * Builds a message dialog on the top activity: getInstance() gives a new builder. The first
 * button (first text set) is the dialog's negative, left button, the second its positive, right
 * one; button texts may hold HTML such as <font color='#3684F7'>. Also shows and hides the one
 * progress dialog of the app.
 */
class CommonDialogHelper private constructor() {

    private var msgContent: CharSequence? = null
    private var firstButtonText: String? = null
    private var secButtonText: String? = null
    private var singleLine = false
    private var listener: IDialogButtonOnClickListener? = null

    interface IDialogButtonOnClickListener {
        fun firstButtonClick()

        fun secButtonClick()
    }

    fun setMsgContent(msg: CharSequence?): CommonDialogHelper = apply { msgContent = msg }

    fun setFirstButtonText(text: String): CommonDialogHelper = apply { firstButtonText = text }

    fun setSecButtonText(text: String): CommonDialogHelper = apply { secButtonText = text }

    /** Keeps the message on one line. */
    fun setSingleLine(singleLine: Boolean): CommonDialogHelper = apply { this.singleLine = singleLine }

    fun setCallBackListener(listener: IDialogButtonOnClickListener): CommonDialogHelper =
        apply { this.listener = listener }

    fun show() {
        show(true)
    }

    /** Shows the message with both buttons. */
    fun show(cancelable: Boolean) {
        showDialog(cancelable, true)
    }

    /** Shows the message with the first button only. */
    fun showSingleDialog(cancelable: Boolean) {
        showDialog(cancelable, false)
    }

    fun showProgress() {
        showProgress(true)
    }

    /** Shows the progress dialog on the top activity unless one is showing there. */
    fun showProgress(cancelable: Boolean) {
        ViewHandler.runOnMain {
            val activity = topActivity() ?: return@runOnMain
            val shown = progressDialog
            // Already showing on this activity, so repeated calls during one page's loading do not
            // stack spinners.
            if (shown != null && shown.isShowing && shown.ownerActivity == activity) return@runOnMain
            // A dialog on another activity, or one no longer showing, is dismissed and replaced,
            // so the spinner follows the top page.
            shown?.dismiss()
            val dialog = Dialog(activity)
            dialog.setContentView(FrameLayout(activity).apply {
                addView(ProgressBar(activity), FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            })
            // The owner is what the check above and hideProgress compare against.
            dialog.setOwnerActivity(activity)
            dialog.setCancelable(cancelable)
            // Touching outside never cancels; only the back key can, and only when cancelable is
            // true.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            progressDialog = dialog
        }
    }

    fun hideProgress() {
        ViewHandler.runOnMain {
            val dialog = progressDialog ?: return@runOnMain
            // Cleared first, so the reference is dropped even when the dialog is not dismissed.
            progressDialog = null
            val owner = dialog.ownerActivity
            // Dismissal is skipped when the owner activity is destroyed; the dialog is simply
            // forgotten.
            if (dialog.isShowing && owner != null && !owner.isDestroyed) {
                dialog.dismiss()
            }
        }
    }

    private fun showDialog(cancelable: Boolean, twoButtons: Boolean) {
        // With no live top activity nothing is shown, and the builder's settings are not used.
        val activity = topActivity() ?: return
        // The listener is captured now, so a later setCallBackListener does not change the buttons
        // of this dialog.
        val callBack = listener
        val builder = AlertDialog.Builder(activity)
            .setMessage(msgContent)
            .setCancelable(cancelable)
        firstButtonText?.let {
            // With a null listener, a button only closes the dialog.
            builder.setNegativeButton(fromHtml(it)) { _, _ -> callBack?.firstButtonClick() }
        }
        if (twoButtons) {
            // In single-button mode the second text is ignored even when it is set.
            secButtonText?.let {
                builder.setPositiveButton(fromHtml(it)) { _, _ -> callBack?.secButtonClick() }
            }
        }
        val dialog = builder.show()
        if (singleLine) {
            // android.R.id.message is AlertDialog's message view; it exists only once show() has
            // built the layout.
            dialog.findViewById<TextView>(android.R.id.message)?.setSingleLine(true)
        }
    }

    companion object {

        /**
         * One slot shared by every builder instance.
         */
        private var progressDialog: Dialog? = null

        @JvmStatic
        fun getInstance(): CommonDialogHelper = CommonDialogHelper()

        /**
         * A top activity that is finishing or destroyed counts as none, so no dialog is attached
         * to a page that is going away.
         */
        internal fun topActivity(): Activity? =
            AppManager.getAppManager().currentActivity()?.takeUnless { it.isFinishing || it.isDestroyed }

        /**
         * The one-argument form is available on all API levels the code may run on.
         */
        @Suppress("DEPRECATION")
        internal fun fromHtml(text: String): CharSequence = Html.fromHtml(text)
    }
}
