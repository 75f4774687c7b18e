/*
 * Collects a title, up to two button texts and a listener on a fresh builder, then shows an
 * AlertDialog on the top live activity. It reuses CommonDialogHelper's topActivity check and HTML
 * conversion.
 */
package com.xh.common.dialog

import android.app.AlertDialog

/**
 * Builds a titled dialog with up to two buttons on the top activity; getInstance() gives a new
 * builder. The first button is the negative, left one, the second the positive, right one;
 * button texts may hold HTML.
 */
class CommonNewInstanceDialogHelper private constructor() {

    private var title: String? = null
    private var firstButtonText: String? = null
    private var secButtonText: String? = null
    private var listener: IDialogButtonOnClickListener? = null

    interface IDialogButtonOnClickListener {
        fun firstButtonClick()

        fun secButtonClick()
    }

    fun setTitle(title: String): CommonNewInstanceDialogHelper = apply { this.title = title }

    fun setFirstButtonText(text: String): CommonNewInstanceDialogHelper = apply { firstButtonText = text }

    fun setSecButtonText(text: String): CommonNewInstanceDialogHelper = apply { secButtonText = text }

    fun setCallBackListener(listener: IDialogButtonOnClickListener): CommonNewInstanceDialogHelper =
        apply { this.listener = listener }

    fun show(cancelable: Boolean) {
        // Without a live top activity, show returns without showing anything.
        val activity = CommonDialogHelper.topActivity() ?: return
        // Captured at show time, so the button lambdas keep this listener.
        val callBack = listener
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setCancelable(cancelable)
        firstButtonText?.let {
            builder.setNegativeButton(CommonDialogHelper.fromHtml(it)) { _, _ -> callBack?.firstButtonClick() }
        }
        // Both buttons are added whenever their texts are set; a text that was never set means no
        // button.
        secButtonText?.let {
            builder.setPositiveButton(CommonDialogHelper.fromHtml(it)) { _, _ -> callBack?.secButtonClick() }
        }
        builder.show()
    }

    companion object {
        @JvmStatic
        fun getInstance(): CommonNewInstanceDialogHelper = CommonNewInstanceDialogHelper()
    }
}
