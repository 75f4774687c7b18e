/*
 * A confirm-or-cancel dialog with one radio button used as an on/off option. Cancel just
 * dismisses. Confirm passes the button's checked state to confirmReturn and then dismisses.
 * Because a RadioButton cannot be unchecked by tapping it, onClick uses isSelected to track the
 * toggle itself.
 */
package com.xh.wronganswer.errordetail.ui

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.xh.common.base.BaseDialogFragment
import com.xh.common.util.Utils
import com.xh.wronganswermodule.R

class ReturnRemindDialogFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * Set by the caller before the dialog is shown. It receives true when the option is checked.
     */
    var confirmReturn: ((checked: Boolean) -> Unit)? = null

    private var mRadioGroup: RadioGroup? = null
    private var mRadioButton: RadioButton? = null
    private var mBtnCancel: TextView? = null
    private var mBtnConfirmReturn: TextView? = null

    override fun getRootViewLayout() = R.layout.wrong_answer_layout_return_remind_dialog_fragment

    override fun initView() {
        mRadioGroup = mRootView.findViewById(R.id.radio_group)
        mRadioButton = mRootView.findViewById(R.id.radio_button)
        mBtnCancel = mRootView.findViewById(R.id.tv_cancel)
        mBtnConfirmReturn = mRootView.findViewById(R.id.tv_confirm_return)

        mBtnCancel!!.setOnClickListener(this)
        mBtnConfirmReturn!!.setOnClickListener(this)
        mRadioButton!!.setOnClickListener(this)

        // Starts unchecked, with isSelected matching the checked state.
        mRadioButton!!.isChecked = false
        mRadioButton!!.isSelected = false
    }

    override fun getDialogWidth() = Utils.getDimension(R.dimen.dp_480)

    override fun getDialogHeight() = Utils.getDimension(R.dimen.dp_220)

    /**
     * By the time this runs, a tap has already checked the radio button, so isSelected holds the
     * state from before the tap. If it was set, clearCheck on the group unchecks the button.
     * Otherwise the button stays checked.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.radio_button -> {
                if (mRadioButton!!.isSelected) {
                    mRadioGroup!!.clearCheck()
                    mRadioButton!!.isSelected = false
                } else {
                    mRadioButton!!.isChecked = true
                    mRadioButton!!.isSelected = true
                }
            }
            R.id.tv_cancel -> {
                dismissAllowingStateLoss()
            }
            R.id.tv_confirm_return -> {
                // A null button counts as unchecked.
                confirmReturn?.invoke(mRadioButton?.isChecked ?: false)
                dismissAllowingStateLoss()
            }
        }
    }


}
