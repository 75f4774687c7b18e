/*
 * Shows a full-width dialog at the bottom of the screen with a date-and-time picker, and returns
 * the chosen time through onConfirm. initView sets up the picker and buttons, and `date` always
 * holds the picker's current value. Confirm passes that value to onConfirm and then dismisses,
 * while Cancel only dismisses.
 */
package com.xh.wronganswer.home

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.xh.common.base.BaseDialogFragment
import com.xh.wronganswermodule.R
import java.text.SimpleDateFormat
import java.util.Date

class SelectTimeDialog(val default: Date? = null) : BaseDialogFragment() {
    
    var onConfirm: ((Date) -> Unit)? = null
    private lateinit var date: Date
    
    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
    
    override fun getDialogGravity(): Int {
        return Gravity.BOTTOM
    }
    
    override fun getRootViewLayout(): Int {
        return R.layout.fragment_select_time
    }
    
    override fun initView() {
        // With no default, the start time is 15 minutes ahead (1000 * 60 * 15 = 900,000 ms).
        val defaultDate = default ?: Date(System.currentTimeMillis() + 1000 * 60 * 15)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.timePicker).setDefaultDate(defaultDate)
        // The starting time is also the earliest time that can be picked.
        requireView().findViewById<SingleDateAndTimePicker>(R.id.timePicker).setMinDate(defaultDate)
        // Reading the picker here means a confirm without scrolling still returns a value, and the
        // lateinit field is set before any click can read it.
        this.date = requireView().findViewById<SingleDateAndTimePicker>(R.id.timePicker).getDate()
        requireView().findViewById<SingleDateAndTimePicker>(R.id.timePicker).setIsAmPm(false)
        requireView().findViewById<SingleDateAndTimePicker>(R.id.timePicker).setDayFormatter(
            SimpleDateFormat(
                "M月d日E"
            )
        )
        requireView().findViewById<SingleDateAndTimePicker>(R.id.timePicker).addOnDateChangedListener(
            SingleDateAndTimePicker.OnDateChangedListener { displayed, date -> this.date = date }
        )
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // If onConfirm is null, nothing is reported but the dialog still closes.
            onConfirm?.invoke(this.date)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }
    
}
