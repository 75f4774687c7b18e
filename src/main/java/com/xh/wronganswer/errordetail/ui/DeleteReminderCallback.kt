/*
 * Decides how a delete proceeds: a confirmed choice deletes at once; otherwise a stored
 * no_more_reminders flag deletes directly, and without it a reminder dialog is shown first.
 */
package com.xh.wronganswer.errordetail.ui

import com.xh.xhcore.common.util.XHSPUtil

// 是否需要删除错题
internal class DeleteReminderCallback(private val fragment: ErrorDetailFragment) :
    (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            fragment.teaDeleteQuestion()
        } else {
            val noMoreReminders = XHSPUtil.getBoolean("no_more_reminders")
            if (noMoreReminders) {
                fragment.teaDeleteQuestion()
            } else {
                // The deletion runs after the dialog answers either way; only a true answer stores
                // the flag to skip future dialogs.
                ReturnRemindDialogFragment().apply {
                    confirmReturn = {
                        if (it) {
                            XHSPUtil.put("no_more_reminders", true)
                        }
                        fragment.teaDeleteQuestion()
                    }
                }.removeAndShowDialog("ReturnRemindDialogFragment", null)
            }
        }
    }
}
