/*
 * Keeps one dialog and its bar in fields: show builds them on the top activity,
 * setDownloadProgress updates the bar, and dismiss releases both.
 */
package com.xh.wronganswer.utils

import android.app.Dialog
import android.widget.ProgressBar
import com.xh.common.base.AppManager

/** The one download progress dialog (0-100) of the app, shown on the top activity. */
object DownLoadDialogHelper {

    private var dialog: Dialog? = null
    private var bar: ProgressBar? = null

    /**
     * Lets Java callers write getInstance() on the object.
     */
    @JvmStatic
    fun getInstance() = this

    fun showDownLoadDialog() {
        if (dialog?.isShowing == true) return
        // Nothing is shown when no activity is current or it is finishing; later progress calls
        // then do nothing.
        val activity = AppManager.getAppManager().currentActivity()?.takeUnless { it.isFinishing } ?: return
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        dialog = Dialog(activity).apply {
            setTitle("下载中")
            setContentView(progress)
            setCancelable(false)
            show()
        }
        bar = progress
    }

    fun setDownloadProgress(progress: Int) {
        bar?.progress = progress
    }

    fun dissmisDownLoadDialog() {
        // Dialog(activity) records that activity as owner, so a dialog whose screen is destroyed
        // is not dismissed but is still released.
        dialog?.takeIf { it.isShowing && it.ownerActivity?.isDestroyed != true }?.dismiss()
        dialog = null
        bar = null
    }
}
